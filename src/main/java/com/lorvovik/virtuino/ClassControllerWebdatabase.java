/*
 * Talks to a remote product database over HTTP and reports the outcome through a callback.
 * LoadProduct and UpdateProduct are AsyncTasks that follow the same path. Each shows a progress
 * dialog, then on a worker thread posts form parameters, including ActivityMain.projectTableName,
 * through JSONParser.makeHttpRequest. It then reads the reply's success and message fields,
 * dismisses the dialog and calls RequestCallback.result through ActivityMain.appContext. Each task
 * owns its own parser and result fields, and as an AsyncTask it can be executed only once.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassControllerWebdatabase {

    /*

       Example
        to get the product information-->>  LoadProduct load = new LoadProduct(this,productCode,new RequestCallback()
            {
                @Override
                public void result(int success,String message, int coins) { }
            });
        load.execute();

        To update the webDatabase with a new email-->>  UpdateProduct load = new UpdateProduct(this,productCode,email,new RequestCallback()
            {
            @Override
            public void result(int success,String message, int coins) { }
            });
        load.execute();


    */
    public interface RequestCallback
    {
        /**
         * For LoadProduct, any server status other than 1 becomes 2, as does a product_code
         * mismatch, and 0 marks a product row missing a field. For UpdateProduct, success is the
         * server's value, or 0 if none could be read, and coins is always 0.
         */
        public  void    result(int success, String message, int coins);
    };


    /**
     * Both endpoints are read from system properties, with built-in defaults, when the class is
     * first loaded. Because they are public and not final, a reassignment affects only tasks
     * started afterwards.
     */
    public static String url_update_product = System.getProperty("webdatabase.url.update", "https://webdatabase.example/php/update_email.php");
    public static String url_get_product = System.getProperty("webdatabase.url.get", "https://webdatabase.example/php/get_product_data.php");

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_DATA = "data";

    public static class JSONParser {

        /**
         * These fields persist between calls on the same parser. A failed read or parse therefore
         * returns the jObj kept from an earlier call, or null on a fresh parser.
         */
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        // constructor
        public JSONParser() {

        }

        /**
         * Sends params to url and returns the reply body parsed as a JSONObject. Network and
         * encoding errors are printed, not rethrown, and later read or parse failures are
         * swallowed.
         */
        public JSONObject makeHttpRequest(String url, String method,
                                          List<NameValuePair> params) {

            // Making HTTP request
            try {

                // check for request method
                if(method == "POST"){
                    // request method is POST
                    // defaultHttpClient
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(params));

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();

                }else if(method == "GET"){
                    // request method is GET
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    // For GET, the pairs are UTF-8 encoded into a query string. For example,
                    // product_code=A1 and table=t give url?product_code=A1&table=t.
                    url += "?" + paramString;
                    HttpGet httpGet = new HttpGet(url);

                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // The body is decoded as ISO-8859-1. If no stream was obtained, constructing the
                // reader throws, the exception is caught below, and json keeps its last value.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks, so each one is put back.
                    sb.append(line + "\n");
                }
                is.close();
                json = sb.toString();
            } catch (Exception e) {
            }

            // try parse the string to a JSON object
            try {
                // An empty or malformed body throws JSONException here, which leaves jObj
                // unchanged.
                jObj = new JSONObject(json);
            } catch (JSONException e) {
            }

            // return JSON object
            return jObj;
        }
    }

    /**
     * Fetches one product row by product code and reports the stored username as the message,
     * along with the coins count.
     */
    public static class LoadProduct extends AsyncTask<String, String, String> {

        ProgressDialog pDialog;
        String productID="";
        int successResponse=0;
        String message="";
        int coins=0;
        int ID=0;

        // Creating JSON Parser object
        JSONParser jParser = new JSONParser();

        // products JSONArray
        JSONArray products = null;
        Resources res;
        RequestCallback callBack;
        Context context;
        /**
         * Resources are taken from the context at construction, so the context must be non-null.
         */
        public LoadProduct(Context context_,String productID_,RequestCallback callBack_)
        {
            this.productID=productID_;
            this.context=context_;
            res=context.getResources();
            callBack=callBack_;
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(res.getString(R.string.connecting));
            pDialog.setIndeterminate(false);
            // The user cannot dismiss this dialog; it stays up until onPostExecute runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting product data from url
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("product_code", productID));
            params.add(new BasicNameValuePair("table",ActivityMain.projectTableName));


            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_get_product, "POST", params);

            // If success is missing, successResponse stays 0, and the branch below turns it into
            // 2.
            try {
                // Checking for SUCCESS TAG
                successResponse = json.getInt(TAG_SUCCESS);
                message = json.getString(TAG_MESSAGE);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // A server status of 0 or 3 both become 2, and the local not-exist text replaces
                // the server message. If success is 1 but data is missing, the outer catch leaves
                // success 1 and the server's message.
                if (successResponse == 1) {
                    // products found
                    // Getting Array of Products
                    products = json.getJSONArray(TAG_DATA);

                    // only the first product is read
                     if (products.length()>0)
                    {
                        try {
                            // Only index 0 is read. An empty data array leaves success 1, the
                            // server message and coins at 0.
                            JSONObject c = products.getJSONObject(0);

                            int id = c.getInt("id");
                            String username = c.getString("username");
                            String product_code = c.getString("product_code");
                            // A row whose product_code differs from the requested one is treated
                            // as not found, although its id is kept in ID.
                            if (product_code.equals(this.productID)) {
                                message = username; // EMAIL
                            }
                            else
                            {
                                successResponse=2;
                                message=res.getString(R.string.product_id_is_not_exist);
                                this.ID = id;
                            }

                            // A row missing reg_date or coins throws to the catch below, which
                            // sets success to 0 even though message may already hold the username.
                            String reg_date = c.getString("reg_date");
                            coins = c.getInt("coins");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            successResponse=0;
                        }
                    }
                } else {

                    // no products found
                    successResponse=2;
                    message=res.getString(R.string.product_id_is_not_exist);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The task's String result is not used; the outcome travels in the fields read by
            // onPostExecute.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            // With a null callback the result is dropped. The cast requires
            // ActivityMain.appContext to be an Activity.
            if (callBack != null) {
                ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                    public void run() {
                        callBack.result(successResponse, message, coins);
                    }
                });
            }
        }

    }

    //------------------------------------------------
    /**
     * Background Async Task to update the email of a product
     * */
    public static class UpdateProduct extends AsyncTask<String, String, String> {

        String id="";
        String productID="";
        String username="";
        int successResponse=0;
        String message="";
        int coins;
        private ProgressDialog pDialog;

        // JSON parser class
        JSONParser jParser = new JSONParser();
        Context context;
        Resources res;
        RequestCallback callBack;
        public  UpdateProduct(Context context_,String productID_,String username_,RequestCallback callBack_)
        {
            this.productID=productID_;
            this.username=username_;
            this.context=context_;
            res=context.getResources();
            callBack=callBack_;
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(res.getString(R.string.connecting));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Updating product
         * */
        protected String doInBackground(String... args) {


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The three pairs are sent as a form body: the new username, the product code and the
            // table name.
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("product_code", productID));
            params.add(new BasicNameValuePair("table", ActivityMain.projectTableName));


            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest(url_update_product,
                    "POST", params);

            // check for success tag
            try {
                // If success is missing, successResponse stays 0 and message stays empty. If only
                // message is missing, the success value is still kept.
                successResponse = json.getInt(TAG_SUCCESS);
                message = json.getString(TAG_MESSAGE);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }


        protected void onPostExecute(String file_url) {

            // dismiss the dialog once done
            pDialog.dismiss();
            // The toast is shown only when a callback exists, so without one the user sees nothing
            // after the dialog closes.
            if (callBack!=null) {

                ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                    public void run() {
                        callBack.result(successResponse, message, 0);
                        // For example, success 1 shows "Success", while 0 with message "x" shows
                        // "Error:x".
                        if (successResponse == 1) {
                            Toast.makeText(context, "Success", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "Error:" + message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }



    }




}
