/*
 * Fetches subscription plans, the products of a plan and the user's active subscription from a
 * REST API, and posts purchase orders, turning each JSON reply into model objects. Each public
 * request method runs a private load or send method on the TaskExecutor, which blocks on an
 * HttpClient call, then posts the result back through mainExecutor to the caller's callback. The
 * private methods all return a map whose "Status" key holds the reply's Success value (0 when the
 * reply is missing or unreadable) and whose "Data" key holds the parsed object or null. An
 * IOException becomes an ApiException, which the public methods report as status -1. All requests
 * share the endpoint fields and the access-token query built at construction.
 */
package app.billing;

import app.model.ActiveSubscription;
import app.model.Feature;
import app.model.Plan;
import app.model.ProductItem;

import utils.AccessTokenHolder;
import utils.HttpClient;
import utils.AppUtils;

import executor.TaskExecutor;
import executor.ApiCredentials;

import android.content.Context;

import app.download.HousesApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import listeners.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.User;

import http.RequestParams;

import app.status.SubscriptionStatus;

import app.purchase.PurchaseCallback;

public class SubscriptionService {

	/**
	 * Every URL field below is built from this value when an instance is created, so changing it
	 * affects only instances constructed afterwards.
	 */
	public static String baseUrl = "https://api.example/api/v1/";

	private final String tag = this.getClass().getSimpleName();

	private final String plansUrl = baseUrl + "subscriptions/plans/list";
	private final String listUrl = baseUrl + "subscriptions/list/";
	private final String orderUrl = baseUrl + "subscriptions/order/create";
	private final String activeUrl = baseUrl + "subscriptions/active";
	private final String familyUsersUrl = baseUrl + "subscriptions/family/users";
	private final String familyAddUrl = baseUrl + "subscriptions/family/add/users";
	private final String familyDeleteUrl = baseUrl + "subscriptions/family/delete/user";

	/**
	 * Suffix added to every request URL after any path segments, e.g. activeUrl +
	 * accessTokenQuery; the constructor replaces it when a token is present.
	 */
	private String accessTokenQuery = "?access_token=YOUR_ACCESS_TOKEN";

	/**
	 * Keys of the reply envelope shared by all requests: Success holds an int where 1 means Result
	 * is present, and list replies put ItemsCount and an Items array inside Result.
	 */
	private String successKey = "Success";
	private String resultKey = "Result";
	private String itemsCountKey = "ItemsCount";
	private String itemsKey = "Items";

	/**
	 * Runs the blocking network work; mainExecutor receives the runnables that deliver results to
	 * callbacks.
	 */
	private final TaskExecutor executor;
	private final ApiCredentials mainExecutor;
	private Context context;

	public SubscriptionService(Context context, TaskExecutor executor, ApiCredentials mainExecutor) {
		// Only the application context is kept, so the service does not hold on to whatever
		// shorter-lived context was passed in.
		this.context = context.getApplicationContext();
		this.executor = executor;
		this.mainExecutor = mainExecutor;

		AppUtils.log(tag, "Constructor ok");

		// The token is read once here. A later change to AccessTokenHolder.token is not seen
		// by this instance. Without a token the default query string is kept.
		if (!AppUtils.isEmpty(AccessTokenHolder.token)) {
			accessTokenQuery = "?access_token=" + AccessTokenHolder.token;
		}
	}

	/**
	 * Fetches the active subscription. With Success 1 and a Result object, each field is read in
	 * its own try, so a missing or mistyped field is just left unset and the rest still load. If
	 * Result itself is missing, Status stays 1 and Data stays null.
	 */
	private Map<String, Object> loadSubscriptionStatus() throws HousesApiClient.ApiException {
		Map<String, Object> result = new HashMap<>();
		HttpClient serviceClient = new HttpClient();
		String url = activeUrl;

		int statusCode = 0;
		ActiveSubscription activeSubscription = null;

		// Both keys are placed first so the caller finds them even when the reply is null or not
		// valid JSON.
		result.put("Status", statusCode);
		result.put("Data", activeSubscription);

		try {
			String jsonStr = serviceClient.makeServiceCall(url + accessTokenQuery, 1, null);
			AppUtils.log("CHECKSUBSCRIPTION: ", "> " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// If Success is absent or not an int, the outer catch runs and Status keeps
					// its earlier value of 0.
					statusCode = jsonObj.getInt(successKey);
					result.put("Status", statusCode);

					if (statusCode == 1) {
						JSONObject jsonResult = jsonObj.getJSONObject(resultKey);

						activeSubscription = new ActiveSubscription();

						// get id
						try {
							String id = jsonResult.getString("ID");
							if (!AppUtils.isEmpty(id)) activeSubscription.setId(id);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}

						// get userId
						try {
							String userId = jsonResult.getString("IDUser");
							if (!AppUtils.isEmpty(userId)) activeSubscription.setUserId(userId);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}

						// get sku
						try {
							String sku = jsonResult.getString("SKU");
							if (!AppUtils.isEmpty(sku)) activeSubscription.setSku(sku);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}

						// get numAccountsAllowed
						try {
							int numAccounts = jsonResult.getInt("NumAccountsAllowed");
							activeSubscription.setNumAccountsAllowed(numAccounts);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}

						// get dateFinish
						try {
							String dateFinish = jsonResult.getString("Subcription_DateFinish");
							if (!AppUtils.isEmpty(dateFinish)) activeSubscription.setDateFinish(dateFinish);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}

						// get status
						try {
							String status = jsonResult.getString("Subcription_Status");
							try {
								// valueOf needs the exact constant name, case included; any other
								// text leaves the status unset rather than failing the whole read.
								if (!AppUtils.isEmpty(status)) activeSubscription.setStatus(SubscriptionStatus.valueOf(status));
							}
							catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}

						result.put("Data", activeSubscription);
					}
				}
				catch (JSONException e) {
					AppUtils.log("Error JSON Exception", e.toString());
				}
			}
			else {
				AppUtils.log("ServiceHandler", "Couldn't get any data from the url");
			}

			return result;

		}
		catch (IOException e) {
			e.printStackTrace();
			throw new HousesApiClient.ApiException();
		}
	}

	/**
	 * Fetches the products of one plan; plan must not be null because its id forms the path. With
	 * plan id 7 and language en, the request goes to listUrl + 7/android/en followed by the token
	 * query. An empty language leaves the last segment off.
	 */
	private Map<String, Object> loadSubscriptions(Plan plan) throws HousesApiClient.ApiException {
		Map<String, Object> result = new HashMap<>();
		List<ProductItem> items = new ArrayList<>();
		HttpClient serviceClient = new HttpClient();
		String forSella = "android";
		String url = listUrl + plan.getId() + "/" + forSella;
		String lang = Locale.getDefault().getLanguage();
		AppUtils.log(tag, "Lenguaje enviado: " + lang);
		if (!AppUtils.isEmpty(lang)) url += "/" + lang;

		try {
			String jsonStr = serviceClient.makeServiceCall(url + accessTokenQuery, 1, null);
			AppUtils.log("Response Subscriptions:", "> " + jsonStr);

			// Set only after the call returns; an IOException skips these and is rethrown as
			// ApiException.
			result.put("Status", 0);
			result.put("Data", null);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					int status = jsonObj.getInt(successKey);
					result.put("Status", status);

					if (status == 1) {
						JSONObject jsonResult = jsonObj.getJSONObject(this.resultKey);
						int itemsCount = jsonResult.getInt(this.itemsCountKey);
						JSONArray jsonItems = jsonResult.getJSONArray(this.itemsKey);

						// ItemsCount only switches the loop on; the loop itself walks the whole
						// Items array. A count of 0 still yields Status 1 with an empty list, not
						// null.
						if (itemsCount > 0) {
							for (int i = 0; i < jsonItems.length(); i++) {
								ProductItem item = new ProductItem();
								JSONObject jsonItem = jsonItems.getJSONObject(i);
								// An item is dropped when ID, Title or SKU can't be read; Summary
								// and NumAccountsAllowed are optional. An empty ID, Title or SKU
								// string does not set the flag, so such an item is kept with that
								// field unset.
								boolean error = false;

								// get id
								try {
									String id = jsonItem.getString("ID");
									if (!AppUtils.isEmpty(id)) item.setId(id);
								}
								catch (JSONException e) {
									error = true;
									e.printStackTrace();
								}

								// get title
								try {
									String title = jsonItem.getString("Title");
									if (!AppUtils.isEmpty(title)) item.setTitle(title);
								}
								catch (JSONException e) {
									error = true;
									e.printStackTrace();
								}

								// get summary
								try {
									String summary = jsonItem.getString("Summary");
									if (!AppUtils.isEmpty(summary)) item.setSummary(summary);
								}
								catch (JSONException e) {
									e.printStackTrace();
								}

								// get sku
								try {
									String sku = jsonItem.getString("SKU");
									if (!AppUtils.isEmpty(sku)) item.setSku(sku);
								}
								catch (JSONException e) {
									error = true;
									e.printStackTrace();
								}

								// get numAccountsAllowed
								try {
									int numAccounts = jsonItem.getInt("NumAccountsAllowed");
									item.setNumAccountsAllowed(numAccounts);
								}
								catch (JSONException e) {
									e.printStackTrace();
								}

								if (!error) items.add(item);
							}
						}

						result.put("Data", items);
					}
				}
				catch (JSONException e) {
					AppUtils.log("Error JSON Exception", e.toString());
				}
			}
			else {
				AppUtils.log("ServiceHandler", "Couldn't get any data from the url");
			}

			return result;

		}
		catch (IOException e) {
			e.printStackTrace();
			throw new HousesApiClient.ApiException();
		}
	}

	/**
	 * Fetches all plans, each with its features and store SKUs, in the device language as a
	 * trailing path segment. Parsing follows loadSubscriptions, with features and SKUs read from
	 * nested arrays under each plan.
	 */
	private Map<String, Object> loadPlans() throws HousesApiClient.ApiException {
		Map<String, Object> result = new HashMap<>();
		List<Plan> items = new ArrayList<>();
		HttpClient serviceClient = new HttpClient();
		String url = plansUrl;
		String lang = Locale.getDefault().getLanguage();
		AppUtils.log(tag, "Lenguaje enviado: " + lang);

		if (!AppUtils.isEmpty(lang)) url += "/" + lang;

		try {
			String jsonStr = serviceClient.makeServiceCall(url + accessTokenQuery, 1, null);
			AppUtils.log(tag, "Response Subscriptions:> " + jsonStr);

			result.put("Status", 0);
			result.put("Data", null);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					int status = jsonObj.getInt(successKey);
					result.put("Status", status);

					if (status == 1) {
						JSONObject jsonResult = jsonObj.getJSONObject(this.resultKey);
						int itemsCount = jsonResult.getInt(this.itemsCountKey);
						JSONArray jsonItems = jsonResult.getJSONArray(this.itemsKey);

						if (itemsCount > 0) {
							for (int i = 0; i < jsonItems.length(); i++) {
								Plan item = new Plan();
								JSONObject jsonItem = jsonItems.getJSONObject(i);
								boolean error = false;

								// get id
								try {
									String id = jsonItem.getString("ID");
									if (!AppUtils.isEmpty(id)) item.setId(id);
								}
								catch (JSONException e) {
									error = true;
									e.printStackTrace();
								}

								// get title
								try {
									String title = jsonItem.getString("Title");
									if (!AppUtils.isEmpty(title)) item.setTitle(title);
								}
								catch (JSONException e) {
									error = true;
									e.printStackTrace();
								}

								// get summary
								try {
									String summary = jsonItem.getString("Summary");
									if (!AppUtils.isEmpty(summary)) item.setSummary(summary);
								}
								catch (JSONException e) {
									e.printStackTrace();
								}

								// get image
								try {
									String image = jsonItem.getString("Image");
									if (!AppUtils.isEmpty(image)) item.setImage(image);
								}
								catch (JSONException e) {
									e.printStackTrace();
								}

								// get most popular
								try {
									int mostPopular = jsonItem.getInt("MostPopular");
									// Only the value 1 marks a plan as most popular; any other int
									// gives false.
									item.setMostPopular(mostPopular == 1);
								}
								catch (JSONException e) {
									e.printStackTrace();
								}

								// get features
								try {
									// A failure here, including a non-object element in Features,
									// ends feature parsing but never drops the plan, and features
									// read before the failure stay attached. Each feature needs ID
									// and Title to be added.
									int featuresCount = jsonItem.getInt("FeaturesCount");
									if (featuresCount > 0) {
										JSONArray jsonFeatures = jsonItem.getJSONArray("Features");

										for (int j = 0; j < jsonFeatures.length(); j++) {
											Feature feature = new Feature();
											JSONObject jsonFeature = jsonFeatures.getJSONObject(j);
											boolean errorFeature = false;

											// get id
											try {
												String id = jsonFeature.getString("ID");
												if (!AppUtils.isEmpty(id)) feature.setId(id);
											}
											catch (JSONException e) {
												errorFeature = true;
												e.printStackTrace();
											}

											// get title
											try {
												String title = jsonFeature.getString("Title");
												if (!AppUtils.isEmpty(title)) feature.setTitle(title);
											}
											catch (JSONException e) {
												errorFeature = true;
												e.printStackTrace();
											}

											// get summary
											try {
												String summary = jsonFeature.getString("Summary");
												if (!AppUtils.isEmpty(summary)) feature.setSummary(summary);
											}
											catch (JSONException e) {
												e.printStackTrace();
											}

											// get image
											try {
												String image = jsonFeature.getString("Image");
												if (!AppUtils.isEmpty(image)) feature.setImage(image);
											}
											catch (JSONException e) {
												e.printStackTrace();
											}

											if (!errorFeature) item.addFeature(feature);
										}
									}
								}
								catch (JSONException e) {
									e.printStackTrace();
								}

								// get skus; a plan without a readable sku count or with none is discarded
								try {
									// Example: SkusCount 2 with Skus [{"SKU":"a"},{}] adds only a
									// and keeps the plan; SkusCount 2 with no Skus array also
									// keeps the plan, with no SKUs.
									int skusCount = jsonItem.getInt("SkusCount");
									if (skusCount > 0) {
										try {
											JSONArray jsonSkus = jsonItem.getJSONArray("Skus");

											for (int j = 0; j < jsonSkus.length(); j++) {
												JSONObject jsonSku = jsonSkus.getJSONObject(j);

												// get sku
												try {
													String sku = jsonSku.getString("SKU");
													if (!AppUtils.isEmpty(sku)) item.addSku(sku);
												}
												catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
										catch (JSONException e) {
											e.printStackTrace();
										}
									}
									else {
										error = true;
									}
								}
								catch (JSONException e) {
									e.printStackTrace();
									error = true;
								}

								if (!error) items.add(item);
							}
						}

						result.put("Data", items);
					}
				}
				catch (JSONException e) {
					AppUtils.log("Error JSON Exception", e.toString());
				}
			}
			else {
				AppUtils.log("ServiceHandler", "Couldn't get any data from the url");
			}

			return result;

		}
		catch (IOException e) {
			e.printStackTrace();
			throw new HousesApiClient.ApiException();
		}
	}

	/**
	 * Posts a purchase as a form with the user id, SKU and store purchase token. The map also
	 * carries IsFamiliar, defaulting to false, so the caller can unbox it without a null check.
	 */
	private Map<String, Object> sendOrder(User user, String sku, String purchaseToken) throws HousesApiClient.ApiException {
		Map<String, Object> result = new HashMap<>();
		result.put("Status", 0);
		result.put("Data", null);
		result.put("IsFamiliar", false);

		HttpClient serviceClient = new HttpClient();
		// user must not be null, since its id is read while building the form, before any request
		// is made.
		RequestParams postParams = new RequestParams.Builder()
				.setType(RequestParams.FORM)
				.addParam("IDUser", user.getId())
				.addParam("SKU", sku)
				.addParam("PurchaseToken", purchaseToken)
				.build();

		AppUtils.log(tag, "Datos enviados " + serviceClient.encode(postParams));

		try {
			String jsonStr = serviceClient.makeServiceCall(orderUrl + accessTokenQuery, 2, postParams);
			AppUtils.log(tag, "Purchase Token> " + purchaseToken);
			AppUtils.log(tag, "Response Make Order:> " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					int status = jsonObj.getInt(successKey);
					result.put("Status", status);

					if (status == 1) {
						try {
							// Result is a boolean here, not an object; if it isn't one, Data stays
							// null while Status is 1.
							boolean success = jsonObj.getBoolean(resultKey);
							result.put("Data", success);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							// IsFamiliar is read from the top level of the reply, beside Result.
							boolean isFamiliar = jsonObj.getBoolean("IsFamiliar");
							result.put("IsFamiliar", isFamiliar);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				catch (JSONException e) {
					AppUtils.log("Error JSON Exception", e.toString());
				}
			}
			else {
				AppUtils.log("ServiceHandler", "Couldn't get any data from the url");
			}

			return result;

		}
		catch (IOException e) {
			e.printStackTrace();
			throw new HousesApiClient.ApiException();
		}
	}

	/**
	 * Loads the active subscription off the calling thread and delivers it through mainExecutor as
	 * (ActiveSubscription or null, status). Status is the server's Success value, 0 for an empty
	 * or unreadable reply, or -1 when the connection failed. The callback is checked only at
	 * delivery, so a null callback still triggers the request. Only ApiException is caught, so any
	 * other exception on the worker ends the task without a callback.
	 */
	public void requestSubscriptionStatus(final ResultCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Map<String, Object> data = loadSubscriptionStatus();

					mainExecutor.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								// The cast unboxes an Integer that every returning path through
								// the load method has put in the map.
								callback.onResult(data.get("Data"), (int) data.get("Status"));
							}
						}
					});
				}
				catch (final HousesApiClient.ApiException e) {
					e.printStackTrace();

					mainExecutor.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResult(null, -1);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Same flow as requestSubscriptionStatus, delivering a List of ProductItem, or null, for the
	 * given plan.
	 */
	public void requestSubscriptions(final Plan plan, final ResultCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Map<String, Object> data = loadSubscriptions(plan);

					mainExecutor.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResult(data.get("Data"), (int) data.get("Status"));
							}
						}
					});
				}
				catch (final HousesApiClient.ApiException e) {
					e.printStackTrace();

					mainExecutor.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResult(null, -1);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Same flow, delivering a List of Plan, or null when Success isn't 1 or the reply couldn't be
	 * read.
	 */
	public void requestPlans(final ResultCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Map<String, Object> data = loadPlans();

					mainExecutor.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResult(data.get("Data"), (int) data.get("Status"));
							}
						}
					});
				}
				catch (final HousesApiClient.ApiException e) {
					e.printStackTrace();

					mainExecutor.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResult(null, -1);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Sends the order on the worker and reports (result, isFamiliar, status) on mainExecutor.
	 * result is null when the server gave no boolean Result. A connection failure gives false,
	 * false and -1, so status -1 is what separates it from a refused order.
	 */
	public void validateAndMakePurchase(final User user, final String sku, final String purchaseToken, final PurchaseCallback callback) {
		AppUtils.log(tag, "validateAndMakePurchase 0");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				AppUtils.log(tag, "validateAndMakePurchase");
				try {
					final Map<String, Object> data = sendOrder(user, sku, purchaseToken);

					mainExecutor.post(new Runnable() {
						@Override
						public void run() {
							Boolean info = null;
							if (data.get("Data") != null) {
								info = (Boolean) data.get("Data");
							}

							if (callback != null) {
								// IsFamiliar is always a Boolean in the map, so this cast never
								// sees null.
								callback.onPurchase(info, (Boolean) data.get("IsFamiliar"), (int) data.get("Status"));
							}
						}
					});
				}
				catch (final HousesApiClient.ApiException e) {
					AppUtils.log(tag, "Error en la conexion");
					e.printStackTrace();

					mainExecutor.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onPurchase(false, false, -1);
							}
						}
					});
				}
			}
		});
	}
}
