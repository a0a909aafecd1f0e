/*
 * Binds each home-screen widget's list to a remote adapter served by WidgetService, then pushes
 * the new views to that widget.
 */
package lk.bhasha.lakbima.si.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import lk.bhasha.lakbima.si.R;

public class WidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			// Each widget's own id is put in the intent's extras for the service to read.
			Intent intent = new Intent(context, WidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			views.setRemoteAdapter(R.id.list_widget, intent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
