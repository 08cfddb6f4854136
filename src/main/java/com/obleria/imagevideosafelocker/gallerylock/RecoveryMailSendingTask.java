/*
 * Sends a password-recovery request off the UI thread and reports the outcome on it. onPreExecute
 * shows a non-cancelable progress dialog with a spinning wheel. doInBackground posts the email,
 * passcode and app name as a URL-encoded form and returns the response body. onPostExecute shows
 * an info dialog when that body matches the success text, or a short toast otherwise, and then
 * dismisses the progress dialog. onPostExecute relies on the dialog that onPreExecute created and
 * stored in the shared field.
 */
package com.obleria.imagevideosafelocker.gallerylock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.ConfigurationManager;
import com.obleria.imagevideosafelocker.commonutils.Utils;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RecoveryMailSendingTask extends AsyncTask<Void, String, String> {
    private ProgressDialog progressDialog;
    private Activity activity;
    private String email;
    private String password;
    public ConfigurationManager configurationManager;
    public int currentColor;
    ProgressView progressWheel;

    public RecoveryMailSendingTask(Activity activity, String email, String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    /**
     * Builds a themed dialog titled with the info string, showing the given message and an OK
     * button; it must run on the UI thread, which onPostExecute provides.
     */
    public void showMessage(String message) {
        final AlertDialog dialog = new AlertDialog.Builder(activity, Utils.getDailogTheme(activity)).create();
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, Utils.getDailogTheme(activity));
        alertDialog.setTitle(activity.getString(R.string.info));
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // Runs on a worker thread; the app's name string is read from resources and sent as the
        // appname field.
        return httpPostLogin(email, password, activity.getString(R.string.app_name));

    }

    public String httpPostLogin(String email, String passcode, String appName) {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();

        // sending post request to this url
        HttpPost httppost = new HttpPost(System.getProperty("recovery.url", "https://www.recovery-service.example/verify/forgetpassword.php"));
        // Stays empty if anything in the try block throws, so any failure yields an empty string,
        // which onPostExecute treats as a failed send.
        String reply = "";
        try {

            // Four pairs are added although the initial capacity is 2; the list grows as needed.
            // The name field is always the fixed text "Dear".
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("passcode", passcode));
            nameValuePairs.add(new BasicNameValuePair("name", "Dear"));
            nameValuePairs.add(new BasicNameValuePair("appname", appName));

            // Form-encodes the pairs into the request body, e.g.
            // email=a%40b.com&passcode=1234&name=Dear&appname=...
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            // Reads the whole response body as text for the success check in onPostExecute.
            reply = EntityUtils.toString(entity);

        } catch (Exception e) {
        }
        return reply;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Exact match that ignores case: "message has been sent" counts as success, but an empty
        // reply or one with extra whitespace goes to the toast.
        if (result.equalsIgnoreCase("Message has been sent")) {
            showMessage(activity.getString(R.string.password_sent_to_your_mailid));
        } else {
            Toast.makeText(activity, activity.getString(R.string.sending_failed), Toast.LENGTH_SHORT).show();
        }
        // Runs on both branches, after the outcome has been shown.
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The title feature is removed before show, and the custom layout is set after show; the
        // views below can be looked up only once setContentView has run.
        progressDialog = new ProgressDialog(activity, R.style.dialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialog);
        TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
        progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
        progressWheel.start();
        tvPdMessage.setText(activity.getString(R.string.sending));
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
    }
}
