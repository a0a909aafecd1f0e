/*
 * Shows one news post as a scrolling page. The header image, title and elapsed time are filled in
 * at once. The post's HTML body is parsed on a background thread into text carrying placeholder
 * markers, plus lists of images, scripts and links. A main-thread Handler receives that result,
 * walks the markers in order and appends text views, inline images, video thumbnails, web views
 * for scripts and optionally an ad. When the page becomes visible with its view created, or
 * resumes while visible, and a network is available, a view count for the post id is posted to a
 * server.
 */
package lk.bhasha.lakbima.si.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.activities.DashboardActivity;
import lk.bhasha.sdk.ImageViewActivity;
import lk.bhasha.lakbima.si.activities.YoutubePlayerActivity;
import lk.bhasha.lakbima.si.configs.PuvathController;
import lk.bhasha.sdk.model.LinkedImage;
import lk.bhasha.lakbima.si.model.NeutralizeNewsItem;
import lk.bhasha.lakbima.si.model.NewsObject;
import lk.bhasha.lakbima.si.utill.AppHandler;
import lk.bhasha.lakbima.si.utill.DownloadData;
import lk.bhasha.sdk.util.HtmlFixer;
import lk.bhasha.lakbima.si.utill.Link;
import lk.bhasha.lakbima.si.utill.TextPassReference;
import lk.bhasha.lakbima.si.utill.TimeFormatter;
import lk.bhasha.sdk.views.ImageViewPlus;
import lk.bhasha.sdk.util.AdManager;
import lk.bhasha.sdk.views.TextViewPlus;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DetailNewsItemFragment extends Fragment {
	
    private static final String KEY_CONTENT = "TestFragment:Content";

	private static final String TAG = DetailNewsItemFragment.class.getSimpleName();
	/**
	 * Placeholder markers that the HTML parsing puts in the body text; setTheDescription and
	 * setTextViewer split and style the text wherever these appear.
	 */
	private static final String scriptTag = "[-SCRIPT-]";
	private static final String myImageTag = "[-IMAGE-]";
	private static final String linkTag = "[-LINK-]" ;
	private static final String combTag = "[-COMBINE-]"; 
	private static final String boldTag = "{-BOLD-}";

	private static final int REQUEST_CODE_NEUTRALIZED = 100;
    private static final String SETT_BROWSER = "lk.bhasha.sett";
    private static final int COMMENT_PAGE = 1;
   

    private static final int COMMENT_LENGTH =1000;
    private static final boolean isMediumAdLoaded = false;
    private static final int REQUEST_CODE = 1001;
    /**
     * The video id is substituted for %s to build the cover image URL shown before the player
     * opens.
     */
    private static final String YOUTUBE_COVER_URL = "http://img.youtube.com/vi/%s/hqdefault.jpg";
   
    

    /**
     * Replaced wholesale by the parsing thread. The click listeners read it at tap time, so taps
     * before parsing finishes see an empty list and do nothing.
     */
    ArrayList<LinkedImage> imagesInLink = new ArrayList<LinkedImage>();
    
	private PuvathController aController;
	private SharedPreferences sharedPref;
    /**
     * Cursors into the link and script lists, advanced as their markers are consumed. Both are
     * reset to zero after a whole body has been laid out.
     */
    private int textLinkCounter =0;
    private int scriptLinkCounter =0;
    private Handler mHandler;
    private ScrollView scrollView;
 
    public NewsObject.Post item;
    private Handler handleSetViews;
    
    private LinearLayout layoutParent;
	private ImageLoader imageLoader;

	/**
	 * Both flags come from the app's quality settings in onCreateView; when false, inline images
	 * or video thumbnails are skipped entirely.
	 */
	private boolean loadImage =true; //load images or Not
	private boolean loadYoutube =true; //load youtube video or Not
	
	private boolean commentLoaded =false;

	private Activity mActivity;
    public NewsObject.Post postItem;
    
    private int position;
    private boolean isVisibleToUser;

    public DetailNewsItemFragment() {
       
    }
    /**
     * Sets the post directly. On recreation the no-argument constructor runs instead, and onCreate
     * restores the post from the saved bundle under KEY_CONTENT.
     */
    public DetailNewsItemFragment(NewsObject.Post item, int position) {
	   this.item = item;
	   this.position = position;
	   imageLoader = ImageLoader.getInstance();
	}
	public static DetailNewsItemFragment newInstance(NewsObject.Post item, int position){
		DetailNewsItemFragment fragment = new DetailNewsItemFragment(item, position);
	    return fragment;
	}
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	/**
	 * On this path the activity is taken from getActivity(), which is already attached by the time
	 * super.onAttach returns.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // this is really important in order to save the state across screen
	    // configuration changes for example
	   	if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
	        // The restored post replaces whatever the constructor set, so a recreated page shows
	        // the same post it showed before.
	        item = (NewsObject.Post) savedInstanceState.getSerializable(KEY_CONTENT);
	    }
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	RelativeLayout view = null;

    	/*	Create the screen */
        view = (RelativeLayout) inflater.inflate(R.layout.fragment_detailed_news, container, false);

        // These must run before setUpUI. Text views read textSize, image display needs imageLoader
        // initialised, and the loadImage and loadYoutube flags gate what gets built.
        initFontSize();
        iniLoadImage(view);
        initLoadYoutube();
        
        sharedPref = view.getContext().getSharedPreferences("Dinamina", Context.MODE_PRIVATE);
        
        // setUpUI and the parsing thread read postItem, so it must be assigned before setUpUI
        // runs.
        postItem = item;
        
        View uiView = setUpUI(view);
        if (uiView instanceof RelativeLayout) {
        	aController = (PuvathController) mActivity.getApplication();
        }
        return uiView;
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// a page made offscreen is resumed before it is shown: count the view when it is swiped to
		if (isVisibleToUser && getView() != null && DownloadData.isNetworkAvailable(mActivity)) {
			sendVisibleCountToServer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a page that is actually shown counts as a view; neighbouring pages resumed
		// offscreen are skipped here.
		if (isVisibleToUser) {
			if (DownloadData.isNetworkAvailable(mActivity)) {
				sendVisibleCountToServer();
			}
		}
	}

	/**
	 * The post id is sent as the "id" parameter from a background task, so the network call never
	 * blocks the UI thread. The result is ignored.
	 */
	private void sendVisibleCountToServer() {
		new AsyncTask<Integer, Void, Void>() {
			@Override
			protected Void doInBackground(Integer... integers) {
				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("id", String.valueOf(integers[0])));
				DownloadData.postDataOnGet("https://news-site.example/api/index.php/addview", params, mActivity);
				return null;
			}
		}.execute(Integer.valueOf(item.getId()));
	}

	private View setUpUI(RelativeLayout baseView) {
		baseView.setBackgroundColor(Color.WHITE);
		scrollView = (ScrollView) baseView.findViewById(R.id.fragment_detailed_news);
		layoutParent =(LinearLayout) baseView.findViewById(R.id.linearlayout_all);

        /*	get news views */
        TextViewPlus textViewTitle =(TextViewPlus) layoutParent.findViewById(R.id.news_item_title);
        TextView textViewTime =(TextView) layoutParent.findViewById(R.id.news_item_time);
        
        /*	get image views */
        final ImageView backgroundImage = (ImageView) scrollView.findViewById(R.id.backgroundImage);
        	        
        final LinearLayout detail_view =layoutParent;
        boolean executeNrmlFrg =true;
         
		// The flag is always true, so the header and the asynchronous body are always set up.
		if (executeNrmlFrg) {
			setUpMetaImages(backgroundImage);
            setUpMetaInfo(textViewTitle, textViewTime);
            
        	// The Handler is created on the main thread in onCreateView, so handleMessage, and
        	// with it all view building in setTheDescription, runs on the UI thread. It must exist
        	// before the thread below starts, because the thread posts to it.
        	handleSetViews =new Handler(){
        		public void handleMessage(Message msg) {
        			switch (msg.what){
        			case REQUEST_CODE_NEUTRALIZED:
        				if (!isAdded()) break; //the page was left before the text was ready
        				NeutralizeNewsItem obj =(NeutralizeNewsItem) msg.obj;
        				setTheDescription(detail_view, obj.getText(), obj.getScripts(),obj.getTextLinks());
        				break;
        			}
        		}
        	};
        	
        	
    		// Parsing runs off the UI thread; its result comes back as a REQUEST_CODE_NEUTRALIZED
    		// message to handleSetViews.
    		new NeutralizeXml(postItem.getContent()).start(); //spawn the thread
		}
		return baseView;
	}
	
	private void setUpMetaImages(ImageView backgroundImage) {
		if(imageLoader != null){
        	if(loadImage){
        		// The header shows the post's thumbnail.
        		imageLoader.displayImage(postItem.getThumb(), backgroundImage);
        	}else{
        		backgroundImage.setVisibility(View.GONE);
        	}
        }
        
        // The header acts as image index 0 for the gallery, which is why setTheDescription does
        // not draw the first inline image again.
        setImageViewClickListener(backgroundImage, 0);
	}

	private void setUpMetaInfo(TextViewPlus textViewTitle, TextView textViewTime) {
		try{
	        textViewTitle.setText(AppHandler.getBoldString(postItem.getTitle()));
		}catch(Exception e){
			// If the title cannot be set, the dashboard is started instead of leaving a broken
			// page.
			startActivity(new Intent(layoutParent.getContext(), DashboardActivity.class));
		}
        textViewTitle.setPadding(30, 30, 30, 10);
        
        if(postItem.getPublished() != null){
        	// Elapsed time is the current time minus the parsed published time; TimeFormatter
        	// turns the difference into the displayed label.
        	long timeLapsedInMillis = System.currentTimeMillis() - TimeFormatter.convertStringToDate(postItem.getPublished()).getTime();
        	String time =  TimeFormatter.millisToLong(timeLapsedInMillis);
        	textViewTime.setText(time);
        }else{
        	textViewTime.setText("");
        }
	}
	
	

	@Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole post is stored, so a recreated fragment can rebuild without its constructor
        // arguments.
        outState.putSerializable(KEY_CONTENT, item);
        super.onSaveInstanceState(outState);
    }
   
	private void initLoadYoutube() {
		loadYoutube = AppHandler.loadYouTube(getActivity().getApplicationContext());
	}
	
	
	private void iniLoadImage(RelativeLayout view) {
	 
		this.loadImage = AppHandler.loadImages(getActivity().getApplicationContext());
             
        // Initialises the shared loader with a weak memory cache, keeping one cached size per
        // image, before any image is displayed.
        imageLoader = ImageLoader.getInstance();   
        
        // Create configuration for ImageLoader (all options are optional)
        ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(view.getContext())
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .build();        
        // Initialize ImageLoader with configuration
        imageLoader.init(imageConfig);
		
	}
	
	
	//text size for element
	private float textSize=16;
	/**
	 * Maps the stored preference "1", "2" or "3" to 12, 16 or 20 sp. A missing preference defaults
	 * to "2" (16). Any other value leaves the initial 16.
	 */
	private void initFontSize() {
		//load font size from preferance
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String fontSize = preferences.getString(getActivity().getApplicationContext().getResources().getString(R.string.preferenceFontkey), "2");
        
        /*	1 for small
         * 	2 for medien
         *  3 for large
         */
        switch(fontSize){
        case "1": textSize=12;
     			  break;
        case "2": textSize=16;
 	   			  break;   
        case "3": textSize=20;
	   			  break;   
        }
        
        
	}
	   

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
    
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Builds one paragraph view. Empty or newline-only text adds nothing. Text with link markers
	 * becomes a clickable span string; other text is rendered as HTML.
	 */
	private void setTextViewer(LinearLayout view, String desc, ArrayList<String> textLinks) {
		//remove new lines or tabs // first setTextViewer will contain the tabs in the beginnings of the paragraph
		desc = removeNewLines(view, desc);
		//no need to setTextViewer a empty string
		if(desc.equals("\n") || desc.equals("") )return;

		/*Preparing the new text viewer*/
		TextViewPlus txtView =new TextViewPlus(view.getContext());
	
		/*	Eliminate the bold tags */
		desc = replceBoldTag(desc);
		
		/*	Adding converted string to the view */ 
		txtView.setText(AppHandler.getHtmlString(desc));
		txtView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.news_description_font_colour));
		txtView.setTextSize(textSize);
		txtView.setLineSpacing(0, 1.1f);
		txtView.setPadding(30, 25, 25, 30);
		
		
		
		if(desc.contains(linkTag)==true){
			// LinkMovementMethod is what routes taps to the ClickableSpans built by
			// setLinksOnText; without it the links would not respond.
			txtView.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder ssb = setLinksOnText(desc, 
			   textLinks);
			removeMyTags(desc);
			txtView.setText(ssb, TextView.BufferType.SPANNABLE);
		}else{
			//If we encounter new lines in the text string that means we have to use the <br> tag to make a new line in the android situation
			txtView.setText(AppHandler.getHtmlString(desc.replaceAll("\n", "<br>")));
		}	
		view.addView(txtView);
	}

	/**
	 * Runs only when the container holds exactly two children. It strips tabs, newlines and
	 * carriage returns before the first letter and keeps the rest. For example, "\n\t  Hello"
	 * becomes "  Hello", because spaces are kept.
	 */
	private String removeNewLines(LinearLayout view, String desc) {
		
		
		if(view.getChildCount()==2){
			//This is the sarst desription
			//I will remove all the tabs or new lines in the beginning
			int end =desc.length();
			for(int i=0;i<desc.length();i++){
				Character whatsTheChar =desc.charAt(i);
				if(Character.isLetter(whatsTheChar)){
					end =i;
					break;
				}
			}
			String subStr =desc.substring(0, end);
			subStr =subStr.replaceAll("[\t\n\r]", "");
			desc =subStr+desc.substring(end);
		}
		
		return desc;
	}
	/**
	 * Extracts a video id from a watch?v=, /v/ or /embed/ URL and adds a tappable thumbnail that
	 * opens the in-app player. Other URL shapes add nothing. For example, ".com/embed/abc?rel=0"
	 * gives tmp "abc?rel=0", and cutting at "?" leaves the id "abc".
	 */
	private void setYoutubePlayer(LinearLayout view, String desc) {
		if (!loadYoutube) return;
		String tmp ="";
		if(desc.contains("watch?v=")){
			tmp  = desc.substring(desc.indexOf("watch?v=")+"watch?v=".length());
		}else if(desc.contains(".com/v/")){
			tmp  =desc.substring(desc.indexOf(".com/v/")+".com/v/".length());
			// Only the /v/ form is cut at "&" as well as at "?".
			if(tmp.contains("&"))tmp	=tmp.substring(0, tmp.indexOf("&"));
		}else if(desc.contains(".com/embed/")){
			tmp  =desc.substring(desc.indexOf(".com/embed/")+".com/embed/".length());
		}else{
			return;
		}
				
		final String videoId =tmp.contains("?")?tmp.substring(0, tmp.indexOf("?")):tmp;//some links may pass variables after the id 
		RelativeLayout relativeLayout =new RelativeLayout(view.getContext());
        LinearLayout.LayoutParams layoutPara =getLayoutParameters(true, false);
        relativeLayout.setLayoutParams(layoutPara);
        
        LinkedImage image =new LinkedImage(String.format(YOUTUBE_COVER_URL, videoId), "");
        setYoutubeThumb(relativeLayout,image, videoId);
        view.addView(relativeLayout);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent(mActivity, YoutubePlayerActivity.class);
		    	intent.putExtra("id", videoId);
		    	startActivity(intent);
		    	// The custom animations replace the default transition into the player activity.
		    	mActivity.overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
		    }
		});
	}
	
	/**
	 * Stacks the cover image and an overlay image view in the given container. showImage loads the
	 * cover without a progress bar.
	 */
	private void setYoutubeThumb(RelativeLayout view, LinkedImage image, String videoId) {

		ImageViewPlus imgView =new ImageViewPlus(view.getContext());
        LinearLayout.LayoutParams layoutPara =getLayoutParameters(true, false);
        // The image starts hidden with the broken-image drawable as its content; showImage makes
        // it visible once loading finishes or fails.
        imgView.setVisibility(View.INVISIBLE);
        imgView.setPadding(0, 15, 0, 15);
        imgView.setLayoutParams(layoutPara);
        imgView.setImageResource(R.drawable.ic_broken);
       
        ImageView overlay =new ImageView(getActivity());
        LinearLayout.LayoutParams layoutParaImgOrv =getLayoutParameters(false, false);
        layoutParaImgOrv.gravity =Gravity.CENTER_HORIZONTAL;
       
        overlay.setScaleType(ImageView.ScaleType.CENTER_CROP); 
	    overlay.setLayoutParams(layoutParaImgOrv);
	    
        view.addView(imgView);
	    view.addView(overlay);
	    showImage(image.getImgSrc(), imgView, null);
	}
	
/**
 * Wraps a medium-rectangle ad in a vertical container with a 30-pixel top margin. Descendant focus
 * is blocked so the ad cannot take focus from the scrolling text.
 */
private void setAdLayout(LinearLayout view) {
		
		LinearLayout linearLayout = new LinearLayout(view.getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL );
		linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		layoutParam.topMargin=30;
		linearLayout.setLayoutParams(layoutParam);
		
		linearLayout.addView(setAdView(view.getContext()));
		
		view.addView(linearLayout);
		
	}

private AdView setAdView(Context context) {
	final AdView ad = new AdView(context);
	ad.setAdUnitId("YOUR_AD_UNIT_ID");
	ad.setAdSize(AdSize.MEDIUM_RECTANGLE);
	ad.setFocusable(false);
	// The ad stays GONE until onAdLoaded, so an ad that never loads takes no space on the page.
	ad.setVisibility(View.GONE);
	AdRequest request= new AdRequest.Builder().build();
	ad.loadAd(request);
	ad.setAdListener(new AdListener() {
		 
	    @Override
	    public void onAdLoaded() {
	        super.onAdLoaded();
	        ad.setVisibility(View.VISIBLE);
	    }
	});
	return ad;
	}
	
	/**
	 * Adds an inline image followed by a small indeterminate spinner. Both share the same layout
	 * parameters, and showImage toggles their visibility while loading.
	 */
	private void setImageViewer(LinearLayout view, LinkedImage image, int imgIndex) {
		//if the quality saver |Off images| is on this will be false
		if (!loadImage) return; 
		
		//Load an image
		ImageViewPlus imgView =new ImageViewPlus(view.getContext());
		//Create new progress bar for the imageview
		ProgressBar progress  = new ProgressBar(view.getContext(),null,android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams layoutPara =getLayoutParameters(true, false);
        layoutPara.gravity =Gravity.CENTER_HORIZONTAL;
        layoutPara.setMargins(15, 15, 15, 15);
        imgView.setVisibility(View.INVISIBLE);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP); 
        imgView.setLayoutParams(layoutPara);
        imgView.setImageResource(R.drawable.ic_broken);
        // An index of -1 means the image is not tappable. Other indices open that entry of
        // imagesInLink.
        if (imgIndex !=-1) setImageViewClickListener(imgView, imgIndex);
        
        progress.setIndeterminate(true);
        progress.setLayoutParams(layoutPara);
       

        //add view into main linear layout
        view.addView(imgView);
        view.addView(progress);
        
        showImage(image.getImgSrc(), imgView, progress);
	}

	/**
	 * If the image has no href, or its href equals its source, the in-app gallery opens at this
	 * position with the whole list. Otherwise the href is opened by a browser.
	 */
	private void setImageViewClickListener(ImageView imgView, final int position) {
		imgView.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) 
			  {	
				  if(imagesInLink.size() >0 ){
					  String ref_link = imagesInLink.get(position).getImgHref();
					  String src_link = imagesInLink.get(position).getImgSrc();
					  //If img hasnt href or ref == src open view image activity
					  if(ref_link.equals("") || ref_link.equals(src_link)){
						  	Intent intent = new Intent(getActivity(), ImageViewActivity.class);
						  	intent.putExtra(ImageViewActivity.EXTRA_IMAGE_LINKS, imagesInLink);
						  	intent.putExtra(ImageViewActivity.EXTRA_SELECTED_IMAGE, position);
						    startActivity(intent);
					  }else{//if not let the browser deal with it
						  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ref_link));
						  startActivity(browserIntent);
					  }
				  }
			  }
			});
	}

	/**
	 * Picks MATCH_PARENT on Froyo and above, or FILL_PARENT on older versions, for each dimension
	 * flagged true, and WRAP_CONTENT for the rest.
	 */
	private LinearLayout.LayoutParams getLayoutParameters(boolean width_matchParent, boolean height_matchParent) {
		int width, height;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			width = getLayoutParameters(width_matchParent);
			height = getLayoutParameters(height_matchParent);
		}else{
			width = getLayoutParametersForOlderVersions(width_matchParent);
			height = getLayoutParametersForOlderVersions(height_matchParent);
		}
		return new LinearLayout.LayoutParams(width, height);
	}

	private int getLayoutParametersForOlderVersions(boolean isMatchParent) {
		return isMatchParent?LinearLayout.LayoutParams.FILL_PARENT:LinearLayout.LayoutParams.WRAP_CONTENT;		
	}

	@TargetApi(android.os.Build.VERSION_CODES.FROYO)
	private int getLayoutParameters(boolean isMatchParent) {
		return isMatchParent?LinearLayout.LayoutParams.MATCH_PARENT:LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Deletes every occurrence of the link, combine and script markers by repeatedly cutting out
	 * the first remaining one, and returns the new string.
	 */
	private String removeMyTags(String desc) {
		int index =desc.indexOf(linkTag);
		while(index!=-1){
			desc =desc.substring(0, index) + desc.substring(index+linkTag.length());
			index =desc.indexOf(linkTag);
		}
		index =desc.indexOf(combTag);
		while(index!=-1){
			desc =desc.substring(0, index) + desc.substring(index+combTag.length());
			index =desc.indexOf(combTag);
		}
		index =desc.indexOf(scriptTag);
		while(index!=-1){
			desc =desc.substring(0, index) + desc.substring(index+scriptTag.length());
			index =desc.indexOf(scriptTag);
		}
			
		return desc;
	}

	/**
	 * Loads the URL with disc caching and the RGB_565 bitmap format. progress may be null, as it
	 * is for video thumbnails.
	 */
	private void showImage(final String imageURL, final ImageView imageView, final ProgressBar progress) {
	    DisplayImageOptions options;
        //display without using calling actions
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

	    imageLoader.displayImage(imageURL.trim(), imageView, options, new ImageLoadingListener() {
		     @Override
		     public void onLoadingStarted(String imageUri, View view) {
		    	// While loading, the image is GONE and the spinner shows. Success or failure hides
		    	// the spinner and shows the image again. Cancellation changes neither.
		    	if(progress!=null)progress.setVisibility(View.VISIBLE);
		   		imageView.setVisibility(View.GONE);
		     }

		     @Override
		     public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    	 if(progress!=null)progress.setVisibility(View.GONE);
		    	 imageView.setVisibility(View.VISIBLE);
		     }

		     @Override
		     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    	 if(progress!=null)progress.setVisibility(View.GONE);
		    	 imageView.setVisibility(View.VISIBLE);
		     }

		     @Override
		     public void onLoadingCancelled(String imageUri, View view) {
		     }
		   });
	}

	/**
	 * Classifies a link string through Link; readTextLinks uses the resulting type to filter
	 * links.
	 */
	private String getLinkType(String desc) {
		Link link =new Link();
		link.setLink(desc);
		return link.getType();
	}
	/**
	 * Wraps the script markup in a minimal HTML document and shows it in a WebView. JavaScript,
	 * zoom controls, file access and plugins are enabled so embedded players can run. The base URL
	 * sets the origin that relative references resolve against.
	 */
	private void setScript(LinearLayout view, String desc) {
		String data ="<html><body>\n "+desc+"\n </body></html>";
		final RelativeLayout relativeLayout =new RelativeLayout(view.getContext());
		WebView web= new WebView(getActivity());
		WebSettings webSettings =web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		web.loadDataWithBaseURL("http://vimeo.com",data, "text/html", "UTF-8", null);
		relativeLayout.addView(web);
        view.addView(relativeLayout);
	}
	
	//neutralize the xml and setTheDescription
	private void setTheDescription(LinearLayout view, String desc, ArrayList<String> scripts, ArrayList<String> textLinks ){
		//set imageViews
		String text2="";
		// The header already shows image 0, so inline images start at index 1 while imgIndex still
		// counts every image marker.
		int imgIndex =0;
		// Splits the text at each "[-" marker. Link markers stay inside the pending text so one
		// paragraph can hold several links, while image and script markers flush that text as a
		// view and then add their own view. Trace for "A[-LINK-]B[-IMAGE-]C": text2 becomes
		// "A[-LINK-]", then "A[-LINK-]B" is emitted as text, image 0 is counted, and the trailing
		// "C" is emitted after the loop.
		while (desc.contains("[-")) {
			//get the first tag position
			int startIndex = desc.indexOf("[-");
			//get tag type
			String tagName = getTagName(desc);
			String text1 = desc.substring(0, startIndex);
			
			//division of the text as text1->text2->tag->tag->text3->tag->text4
			if(tagName.equals(linkTag)){
				text2+=text1+linkTag;
			}else{
				text1 = text2 + text1;
				text2 = "";
				
				setTextViewer(view, text1, textLinks);
				if(tagName.equals(myImageTag)){
					 
					// An image marker without a matching entry in imagesInLink is only logged, and
					// imgIndex is not advanced.
					if(imagesInLink.size()>imgIndex && imagesInLink.get(imgIndex) != null) {
            			if(imgIndex!=0)setImageViewer(view, imagesInLink.get(imgIndex), imgIndex);
            			imgIndex++;
             		}else {
        				Log.e("NewsApp - Images","Images tag doesn't had refference");
        			}
				}else if(tagName.equals(scriptTag)){
					// Each script marker takes the next script in order. A script whose URL
					// contains youtube.com becomes a video thumbnail; any other becomes a WebView.
					// A script whose Link has no URL is skipped but still consumed.
					if  (scriptLinkCounter<scripts.size()) {
						 
						Link link =new Link();
						link.setLink(scripts.get(scriptLinkCounter));
						if(link.getUrl()!=null){
							if(link.getUrl().contains("youtube.com")){
								setYoutubePlayer(view, link.getUrl());
							}else{
								setScript(view, scripts.get(scriptLinkCounter));
							}
						}
						scriptLinkCounter++;
			        } else {
	             		Log.e("NewsApp - Scripts","scripts tag doesn't had refference");
	             	}
				}
			}
			if(desc.length() >= (startIndex+tagName.length())){
				desc =desc.substring(startIndex+tagName.length());
			}
            
		}
		// Whatever text is still pending after the last marker becomes the final paragraph,
		// including any link markers gathered in text2.
		setTextViewer(view, text2+desc, textLinks);
		
		/*	Add Ads if applicable */
		try {
			// Failures while deciding on or building the ad are printed and ignored, so the
			// article text stays on screen.
			boolean isShowAd = new AdManager().isShowAd(view.getContext(), AdManager.AD_MEDIUM);
			if (isShowAd) setAdLayout(view);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Resetting the counters lets a later call start again from the first link and script.
		textLinkCounter =0;
		scriptLinkCounter =0;
		
	}
	/**
	 * Returns the first "[-...-]" marker in the text, or "" when there is none. For
	 * "ab[-IMAGE-]cd", startIndex is 2 and the result is "[-IMAGE-]".
	 */
	private static String getTagName(String desc){
		int startIndex = desc.indexOf("[-"); 
		String type =""; 
		if(desc.length()>=startIndex && startIndex>-1){
			type = desc.substring(startIndex);
			type = type.substring(0, type.indexOf("-]")+2);
		}
		return type;
	}

	/**
	 * Replaces each link marker with the display text of the next link and records where it
	 * starts. It then sets a ClickableSpan over each replaced range and the normal text colour
	 * over the gaps between them. Trace: "Read [-LINK-] now" with a link whose text is "here"
	 * gives "Read here now", a clickable span over 5 to 9, colour over 0 to 5 and over 9 to 13.
	 */
	private SpannableStringBuilder setLinksOnText(String desc, ArrayList<String> textLinks){
		int idx = desc.indexOf(linkTag);
		Link reflink = new Link();
		Vector<Integer> positions= new Vector<Integer>();
		
		// The local counter only picks replacement texts. The field textLinkCounter advances in
		// the span loop, so the next paragraph continues with the following links.
		int counter=textLinkCounter;
		while(desc.contains(linkTag)==true){
			idx = desc.indexOf(linkTag);
			// A marker with no link left is simply removed, so it adds no position and gets no
			// span.
			if(textLinks.size()>counter){
				reflink.setLink(textLinks.get(counter));
				desc = desc.substring(0, idx) + reflink.getText() +  desc.substring(idx+linkTag.length());
				positions.add(idx);
				counter++;
			}else{
				//if there is a refference tag but no refference get rid of it
				desc = desc.substring(0, idx) + desc.substring(idx+linkTag.length());
			}
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(desc);
		
		int idx1 =0; 
		int idx2 =0;
		int back =0;
		for(int loop =0; loop < positions.size(); loop++){
			 
			 idx1 = positions.get(loop);
			 // If the links run out, the builder is returned as it stands, without the trailing
			 // colour span or bold handling.
			 if(textLinks.size()> textLinkCounter ){
				 reflink.setLink(textLinks.get(textLinkCounter));
				 idx2 = idx1 + reflink.getText().length();
			 }else{
				 return ssb;
			 }
			 final String textLink = reflink.getUrl();
			 ssb.setSpan(new ClickableSpan() {
		          @Override
		          public void onClick(View widget) {
		        	Intent i = new Intent();
		          	i.setAction(Intent.ACTION_VIEW);
		          	i.addCategory(Intent.CATEGORY_BROWSABLE);
		         	// A link with an empty URL shows a toast instead of starting a browser intent.
		         	if (textLink.length() == 0) {
		    			Toast.makeText(getActivity(), "Link Unavailable", Toast.LENGTH_SHORT).show();
		    			
		          	}else{
		          		i.setData(Uri.parse(textLink));
		          		startActivity(i);
		          	}
		          }
					 }, idx1, idx2, 0);
			 
			 ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.news_description_font_colour)), back, idx1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //deafult color
			 back =idx2;
			 textLinkCounter++;
		}
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.news_description_font_colour)), idx2, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //deafult color

		// Bold spans are set from each "<b>" to the next "</b>" after it, or to the end of the
		// text when the text has no "</b>". The markers are deleted afterwards, and the builder
		// shifts the span ranges along with the deleted characters.
		String boldLabel ="<b>";
		idx = desc.indexOf(boldLabel);
		while(idx!=-1 && idx<= desc.length()){
			// if( </b> is available)
			int lastindex = desc.length();
			if (desc.contains("</b>")) {
				lastindex = desc.indexOf("</b>",idx);
			} 
			ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), idx, lastindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			idx = desc.indexOf(boldLabel, idx+boldLabel.length());
		}
		
		// skip the bold tags
		while(ssb.toString().contains("<b>")) {
			ssb.delete(ssb.toString().indexOf("<b>"),ssb.toString().indexOf("<b>") + "<b>".length());
		}
		
		while(ssb.toString().contains("</b>")) {
			ssb.delete(ssb.toString().indexOf("</b>"),ssb.toString().indexOf("</b>") + "</b>".length());
		}
		
		return ssb;
	}
	/**
	 * Rewrites the text's bold markers as HTML <b> and </b> tags, taking markers in pairs: the
	 * first becomes <b> and the next becomes </b>. A single unpaired marker becomes <b> alone.
	 */
	private String replceBoldTag(String basetext){
		// bold tag replacing
        String boldStart = "<b>";
        String boldEnd = "</b>";
		while (basetext.contains(boldTag))
		{
			basetext = basetext.substring(0, basetext.indexOf(boldTag))+ boldStart +
				basetext.substring(basetext.indexOf(boldTag)+ boldTag.length());
			
			if (basetext.contains(boldTag)) {
				basetext = basetext.substring(0, basetext.indexOf(boldTag))+ boldEnd +
						basetext.substring(basetext.indexOf(boldTag)+ boldTag.length());
				basetext += boldEnd;
			}
			
		}
		return basetext;
	}
	
	/**
	 * Opens the URL in the package named by SETT_BROWSER if it is installed. If the package lookup
	 * fails, a dialog offers to open its store page or to open the URL in any browser instead.
	 */
	@SuppressLint("PackageManagerGetSignatures")
	private void gotoSite(Context context, String url){
		
		PackageManager pm = context.getPackageManager();
		try {
		    pm.getPackageInfo(SETT_BROWSER, PackageManager.GET_SIGNATURES);
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    Uri data = Uri.parse(url);
		    intent.setData(data);
		    intent.setPackage(SETT_BROWSER);
		    startActivity(intent);
		    
		} catch (PackageManager.NameNotFoundException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Install SETT Browser")
			.setCancelable					   (false)
			   .setMessage("SETT Sinhala/Tamil Browser is required to read this properly. Install it now?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		Toast.makeText(context, "Install SETT Browser app from Google Play.",  Toast.LENGTH_LONG).show();
		    		Intent localIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=lk.bhasha.sett"));
					startActivity(localIntent);
				
		    	}
		    });
		    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {

		    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    		startActivity(browserIntent);
		    	}
		    });
		    
		    AlertDialog alert = builder.create();
		   alert.show();
		  
		}
	}

	/**
	 * Worker thread that turns the post's HTML into marker text plus script, link and image lists.
	 * It touches no views and hands everything to the main thread through handleSetViews.
	 */
	class NeutralizeXml extends Thread {
		TextPassReference reference;
		
		NeutralizeXml(String text) {
			reference = new TextPassReference(text);
		}

		public void run() {
			
			//convert this to a step format
			String tmp =HtmlFixer.convertHtmlToString(reference.text);
			// The plain-text conversion is stored back in the reference before HtmlFixer extracts
			// the tags from it.
			reference.setText(tmp);
			HtmlFixer.ViewContent content = HtmlFixer.getAllTheTags(mActivity, reference.text);
			ArrayList<String> refLinks = content.getRefLinks();
			ArrayList<String> scripts = content.getScripts();
			// This field is replaced before the message is sent, so the images are in place when
			// setTheDescription reads them.
			imagesInLink = content.getImagesInLink();
			//return values 
			String text = content.getDescription();
			NeutralizeNewsItem obj= new NeutralizeNewsItem();
			obj.setText(text);
			obj.setScripts(scripts);
			obj.setTextLinks(readTextLinks(refLinks));
			
			Message msg = new Message();
			msg.what=REQUEST_CODE_NEUTRALIZED;
			msg.obj=obj;
			// The message carries the parsed text, scripts and filtered links; handleSetViews
			// drops it if the fragment is no longer added.
			handleSetViews.sendMessage(msg);
		}	
	}
	/**
	 * Keeps only links whose type is "default" or "youtube_src", in their original order. Link
	 * markers are later matched by position against this filtered list.
	 */
	private ArrayList<String> readTextLinks(ArrayList<String> refLinks) {
		ArrayList<String> textLinks = new ArrayList<String>();
		for (int i=0; i < refLinks.size();i++) {
			
			String type = getLinkType(refLinks.get(i));
			if (type !=null && (type.equals("default") || type.equals("youtube_src")) ) {
				textLinks.add(refLinks.get(i));
			}
		}
		return textLinks;
	}
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and returns a month name from the dashboard's month array
	 * followed by the day. A month number n selects entry n-1, so month "03" picks months[2].
	 */
	private String getTargetFormatedPublishedTime(String time) {
		SimpleDateFormat givingFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    SimpleDateFormat targetFormat = new SimpleDateFormat("MM-dd, yyyy, HH:mm z");
	    Date date = null;
	    try {
			date = givingFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    String convertedDate = targetFormat.format(date);
	    //convert to current month text
	    String [] months = DashboardActivity.getRenderedMonthArray();
	    String [] monthAndDay = convertedDate.split("-");
	    int month = Integer.parseInt(monthAndDay[0]);
	    String targetPubTime = months[month-1] +" "+monthAndDay[1];
	    return targetPubTime;
	}
	public NewsObject.Post getPostItem(){
		return item;
	}
	
	
	
}
