/*
 * Exposes five contact queries as jsmethod_ calls, each building a task from the call's context
 * and its Android context and starting it with execute().
 */
package com.dorrobex.dvcontacts;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Each call runs its query task in the background and answers when it is done.
 */
public class DVContacts extends UZModule {

	public DVContacts(UZWebView webView) {
		super(webView);
	}

	public void jsmethod_queryAll(UZModuleContext moduleContext) {
		// The true flag selects the all-contacts query. queryByIds builds the same task class with
		// false, so that flag alone tells the two calls apart.
		new QueryContactTask(moduleContext, moduleContext.getContext(), true).execute();
	}

	public void jsmethod_queryByIds(UZModuleContext moduleContext) {
		new QueryContactTask(moduleContext, moduleContext.getContext(), false).execute();
	}

	public void jsmethod_queryByPage(UZModuleContext moduleContext) {
		new QueryByPage(moduleContext, moduleContext.getContext()).execute();
	}

	public void jsmethod_queryByKey(UZModuleContext moduleContext) {
		new QueryByKeyTask(moduleContext, moduleContext.getContext()).execute();
	}

	public void jsmethod_queryByGroup(UZModuleContext moduleContext) {
		new QueryByGroupTask(moduleContext, moduleContext.getContext()).execute();
	}
}
