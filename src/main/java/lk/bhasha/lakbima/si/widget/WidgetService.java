/*
 * Hands the widget host a new ListProvider, built on the application context and the request
 * intent.
 */
package lk.bhasha.lakbima.si.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {

		return (new ListProvider(this.getApplicationContext(), intent));
	}
}
