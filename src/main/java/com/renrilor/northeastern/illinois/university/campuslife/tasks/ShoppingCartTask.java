/*
 * Fetches the classes in the user's shopping cart, optionally for one term, and returns them as a
 * list that is never null: empty when there is no base URL, no reply or an error. A 401 clears the
 * stored password and credentials and sets AppState.loginRequired for a logged-in user. Other
 * errors and timeouts are logged, and exceptions are printed.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;
import com.school.model.AuthProvider;
import com.school.model.ClassList;
import com.school.model.ClassSection;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartTask extends TaskBase {
	private String baseUrl;
	private String term;
	private boolean includeAll;
	
	public ShoppingCartTask(String classesUrl, String term, boolean includeAll) {
		baseUrl = classesUrl;
		this.term  = term;
		this.includeAll  = includeAll;
	}

	protected List fetchShoppingCart(Object... params) {
		List shoppingCart = new ArrayList();
		
		if (!HttpUtil.isBlank(baseUrl)) {
	 
			try {
				// A term adds one encoded path segment, so T1 gives /listShoppingCart/T1 and a
				// blank term leaves the bare path.
				String uri = baseUrl.trim() + "/listShoppingCart";
				if (!HttpUtil.isBlank(term)) {
					uri = uri + "/" + HttpUtil.urlEncode(term);
				}
				HttpRequest req = new HttpRequest(uri.trim(), AuthProvider.getInstance());
				req.setState(2009);
				req.setMode(2);
				NetworkResponse nvp = NetworkRequestHelper.sendRequest(req, Constants.TIMEOUT_UNIT * 4L);
				if(nvp!= null) {
					if (!nvp.hasError()) {
						ClassList classList = ClassList.from(nvp.getValue());
						// A null list or a null classes array each leave the cart empty instead of
						// throwing.
						if (classList != null ) {
							ClassSection[] classes = classList.getClasses();
							if (classes != null) {
								// Sections are added in server order with no de-duplication.
								for (ClassSection class1 : classes) {
									shoppingCart.add(class1);
								}
							}
						}
					} else if (nvp.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
						PreferenceStore.getInstance().putString(IntentExtras.authPassword, (String) null);
						AuthProvider.getInstance().setCredentials(null);
					
						if (AppState.loggedIn) {
							AppState.loginRequired = true;
						}
					} else { 
						Logger.error("Error: " + nvp.getMessage() + "\nFrom: " + uri);
					}
					
				} else { 
					Logger.error("Timed out waiting for a response from the network.\nFrom: " + uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return shoppingCart;
	}

	@Override
	protected Object doInBackground(Object[] arg0) { 
		return fetchShoppingCart(arg0);
	}
 
	
}
