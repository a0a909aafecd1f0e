/*
 * Shows one category's posts through an EndlessListViewAdapter. The adapter is given the category
 * id, the panel position and this fragment, and it fills the shared static post list. Each new
 * view clears that list, sets the saved page for this position back to 1 and sets the global
 * haspage flag, so loading starts again from the first page. Tapping a post opens
 * DetailNewsActivity in category-list mode at that row.
 */
package lk.bhasha.lakbima.si.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.activities.DetailNewsActivity;
import lk.bhasha.lakbima.si.adapters.EndlessListViewAdapter;
import lk.bhasha.lakbima.si.configs.Constantz;
import lk.bhasha.lakbima.si.model.NewsObject;

/**
 * The posts of one category, loaded page by page as the list is scrolled.
 */
public class RecentFragment extends Fragment {

    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_POSITION = "position";

    /**
     * This list is static, so every instance shares it. Each new view clears it, so it holds only
     * one category's posts at a time.
     */
    public static List<NewsObject.Post> postsNewsList = new ArrayList<NewsObject.Post>();

    private ProgressBar progressBar;

    public static RecentFragment newInstance(int categoryId, int position) {
        RecentFragment fragment = new RecentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_recent);
        int categoryId = getArguments().getInt(ARG_CATEGORY_ID);
        int position = getArguments().getInt(ARG_POSITION);

        // start again from the first page
        postsNewsList.clear();
        // The page number is stored per panel position under "page" plus the position, so position
        // 3, the fourth category, uses "page3". apply writes it in the background.
        getActivity().getSharedPreferences("Dinamina", Context.MODE_PRIVATE).edit()
                .putInt("page" + position, 1)
                .apply();
        Constantz.haspage = true;

        ListView listView = (ListView) view.findViewById(R.id.list_recent);
        listView.setAdapter(new EndlessListViewAdapter(getActivity(), postsNewsList, R.layout.component_mainview_row,
                categoryId, position, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the post count open nothing.
                if (position < postsNewsList.size()) {
                    Intent intent = new Intent(getActivity(), DetailNewsActivity.class);
                    intent.putExtra(DetailNewsActivity.EXTRA_TYPE, DetailNewsActivity.TYPE_CATEGORY_LIST);
                    intent.putExtra(DetailNewsActivity.EXTRA_POSITION, position);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Call this only after onCreateView has set progressBar.
     */
    public void handleProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
