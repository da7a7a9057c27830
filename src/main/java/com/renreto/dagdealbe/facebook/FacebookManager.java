/*
 * Posts a text message to the user's Facebook feed for an Activity and reports the outcome to a
 * FacebookReceiver. shareMessage stores the message as pending and opens the session, and once it
 * is open the status callback calls send. If publish permission is missing, send requests it and
 * re-arms the pending flag so a later state change retries. Otherwise it posts in an AsyncTask,
 * and onPostActionResponse closes the dialog and calls the receiver.
 */
package com.renreto.dagdealbe.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.renreto.dagdealbe.R;

import java.util.Arrays;
import java.util.List;

public class FacebookManager {
	
	private static final String POST_ACTION_FEED = "me/feed";
	private static final String[] permisos = {"publish_actions"};
	private static final List<String> PERMISSIONS = Arrays.asList(permisos);
	private static final int REAUTH_ACTIVITY_CODE = 100;
		
	private Activity mContext;
	private FacebookReceiver mReceiver;
	private ProgressDialog mProgressDialog;
	private String mMessage;
	private boolean mPendingAnnounce;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	public FacebookManager(Activity context, FacebookReceiver receiver) {
		this.mContext = context;
		this.mReceiver = receiver;
	}
	
	public void shareMessage(String message) {		
		mMessage = message;
		mPendingAnnounce = true;
		
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(mContext);
		}
		Session.setActiveSession(session);
		// A session created just above is neither opened nor closed, so it is opened for reading
		// with this class's callback. A closed or already open session goes through
		// openActiveSession with the login UI allowed.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(mContext).setCallback(statusCallback));
		} else {
			Session.openActiveSession(mContext, true, statusCallback);
		}		
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		public void call(Session session, SessionState state, Exception exception) {
			// The callback fires on every state change; an opened session posts mMessage only while
			// its announce is pending, so a later change such as a token update posts nothing again.
			if(session.isOpened() && mPendingAnnounce) {
				send(mMessage);
			}				
		}
	}

	private void send(final String message) {
			
		// Cleared before the checks, so the early return for an unopened session drops the
		// message. Only the missing-permission branch sets it again.
		mPendingAnnounce = false;
		Session session = Session.getActiveSession();
		if(session == null || !session.isOpened()) {
			return;
		}
		
		List<String> permissions = session.getPermissions();
        // A session holding only read permissions lacks "publish_actions", so the request below
        // runs and the post waits for the state change that follows it.
        if (!permissions.containsAll(PERMISSIONS)) {
            mPendingAnnounce = true;
            requestPublishPermissions(session);            
            return;
        }
        
        mProgressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.shareonfacebook), true);

        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {
                // executeAndWait blocks, which is why the request runs in doInBackground;
                // onPostExecute then returns the response on the UI thread.
                Request request = new Request(
                        Session.getActiveSession(), POST_ACTION_FEED, null, HttpMethod.POST);

                Bundle parameters = new Bundle();
                parameters.putString("message", message);
                request.setParameters(parameters);
                return request.executeAndWait();
            }

            @Override
            protected void onPostExecute(Response response) {
                FacebookManager.this.onPostActionResponse(response);
            }
        };
        task.execute();		
	}
	
	private void onPostActionResponse(Response response) {
        if(this.mProgressDialog != null){
        	mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        
        if(mContext != null){
        	// Result code 1 carries the library's error message; 0 means the post went through,
        	// and the message is then empty.
        	FacebookRequestError error = response.getError();
            if (error != null) {
            	Log.d("Facebook***", response.getError().getErrorMessage());            	
            	mReceiver.onFacebookResult(1, response.getError().getErrorMessage());
            } else {            	
            	mReceiver.onFacebookResult(0, "");
            }
        }		
	}
	
	private void requestPublishPermissions(Session session) {
        if (session != null) {
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mContext, PERMISSIONS)
                    .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                    .setRequestCode(REAUTH_ACTIVITY_CODE);
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }
}
