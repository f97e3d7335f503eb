/*
 * Shows Android alert dialogs for native code and sends each button press back through the native
 * onPressedButton callback. Show copies every dialog parameter into static fields and then either
 * starts this activity or, for the spinner type, starts a ShowProgressDialogTask. For the other
 * types, onCreate builds and shows an AlertDialog from those fields and then finishes. For the
 * spinner, the task shows an indeterminate ProgressDialog and its background loop waits until Hide
 * sets its exit flag. Initialise must run before Show, because the host activity is the context
 * for the intent and both dialog builders.
 */
package org.lorvanix.CoreLib.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.lorvanix.LorvanixLib.R;
import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;

// Displays various dialogs using the Android UI and reports button presses back to native code.


public class CyAlertDialog extends Activity {

    /**
     * Context for starting this activity and building the dialogs; Show's non-spinner path
     * dereferences it, so calling Show before Initialise throws a NullPointerException.
     */
    private static Activity							s_hostActivity = null;
    /**
     * ID sent with every button report; -1 until the first Show, and each Show overwrites it, so
     * only one dialog is tracked.
     */
    private static int								s_currentDialogID = -1;
    private static int								s_currentDialogType = -1;
    /**
     * The AlertDialog built in onCreate; it outlives this activity, and Hide dismisses it and
     * clears the reference.
     */
    private static Dialog							s_currentDialog = null;
    private static ProgressDialog					s_currentProgressDialog = null;
    private static ShowProgressDialogTask			s_currentProgressDialogTask = null;

    /**
     * Parameters that Show stores and onCreate reads later, since the intent that starts this
     * activity carries no extras.
     */
    private static               String					s_title = "";
    private static               String					s_message = "";
    private static               String					s_buttonPositive = "";
    private static               String					s_buttonNegative = "";
    private static               String					s_buttonNeutral = "";
    /**
     * When a flag is true, onCreate swaps that button's listener for a CustomListener, so a press
     * is reported and the dialog stays open.
     */
    private static               boolean					s_buttonPositiveAvoidDismiss = false;
    private static               boolean					s_buttonNegativeAvoidDismiss = false;
    private static               boolean					s_buttonNeutralAvoidDismiss = false;
    /**
     * False makes onCreate set the dialog non-cancelable.
     */
    private static               boolean					s_bDialogDismissible = true;
    /**
     * Starts as the prefilled entry text, is replaced by the typed text when the positive button
     * is pressed, and is sent with every report.
     */
    private static               String					s_currentDialogText = "";
    /**
     * Entry layout and its EditText; they exist only while an entry dialog has been built, and
     * SetMaxCharacters does nothing when the field is null.
     */
    private static LinearLayout s_linearLayoutView = null;
    private static EditText s_textEntryView = null;

    /**
     * The last argument is true when CustomListener reports the press (dialog still open) and
     * false for builder listeners and cancels.
     */
    private static native void onPressedButton(int a_iDialogID, int a_ButtonPressed, String a_EditText, boolean a_ButtonPressedByUnity);
    public static native void onNativeInit(Class<?> classType);

    private static final int DIALOG_INFO = 0;
    private static final int DIALOG_TEXT_ENTRY = 1;
    private static final int DIALOG_NUMBER_ENTRY = 2;
    private static final int DIALOG_SPINNER = 3;

    /**
     * Codes sent to native code; CustomListener maps the platform DialogInterface constants onto
     * these.
     */
    private static final int BUTTON_POSITIVE = 1;
    private static final int BUTTON_NEGATIVE = 2;
    private static final int BUTTON_NEUTRAL = 3;

	private static final String TAG = "CyAlertDialog";

	
    public static void Initialise()
    {
        s_hostActivity = CyUnityActivity.s_pGameActivity;
    }

    /**
     * Clears the host and entry-view references; s_currentDialog and the spinner are left as they
     * are.
     */
    public static void Deinitialise()
    {
        s_hostActivity = null;
        s_linearLayoutView = null;
        s_textEntryView = null;
    }

    /**
     * A limit of 10 caps typing at 10 characters; zero or a negative number removes every filter.
     * It only affects an EditText that has already been created.
     */
    public static void SetMaxCharacters( int a_numCharacters )
    {
        if ( s_textEntryView != null )
        {
            CyDebug.i( TAG, "CyAlertDialog SetMaxCharacters numCharacters = " + a_numCharacters );
            if ( a_numCharacters > 0)
            {
                s_textEntryView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(a_numCharacters)});
            }
            else
            {
                s_textEntryView.setFilters(new InputFilter[]{});
            }
        }
    }

    /**
     * Button labels must be non-null, because CreateDialog calls length() on each; an empty label
     * leaves that button out.
     */
    public static void Show( int a_iDialogID, int a_iDialogType, String a_title, String a_message, String a_buttonPositive,
                             String a_buttonNegative, String a_buttonNeutral, String a_text, boolean a_buttonPositiveAvoidDismiss,
                             boolean a_buttonNegativeAvoidDismiss, boolean a_buttonNeutralAvoidDismiss, boolean a_bDialogDismissible )
    {
        s_currentDialogID = a_iDialogID;
        s_currentDialogType = a_iDialogType;
        s_title = a_title;
        s_message = a_message;
        s_buttonPositive = a_buttonPositive;
        s_buttonNegative = a_buttonNegative;
        s_buttonNeutral = a_buttonNeutral;
        s_buttonPositiveAvoidDismiss = a_buttonPositiveAvoidDismiss;
        s_buttonNegativeAvoidDismiss = a_buttonNegativeAvoidDismiss;
        s_buttonNeutralAvoidDismiss = a_buttonNeutralAvoidDismiss;
        s_bDialogDismissible = a_bDialogDismissible;
        s_currentDialogText = a_text;

        // Every type except the spinner is built in onCreate; the spinner is shown by the task's
        // onPreExecute.
        if ( s_currentDialogType != DIALOG_SPINNER )
        {
            Intent i = new Intent(s_hostActivity.getApplicationContext(), CyAlertDialog.class);
            s_hostActivity.startActivity(i);
        }
        else
        {
            // AsyncTask requires executeOnExecutor to be called on the UI thread, so the spinner
            // path of Show must run there.
            s_currentProgressDialogTask = new ShowProgressDialogTask();
            s_currentProgressDialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }
    
    public static void Hide()
    {   
    	CyDebug.i(TAG,"CyAlertDialog Hide"); 
    	
    	if ( s_currentProgressDialog != null )
        {
            // Setting the flag ends the background loop, after which onPostExecute runs on the UI
            // thread.
            ShowProgressDialogTask.s_needToExit = true;
          	
            CyDebug.i(TAG,"CyAlertDialog s_currentProgressDialog.dismiss"); 
            s_currentProgressDialog.dismiss();
            // Clearing the reference here means onPostExecute finds null and skips its own
            // dismiss.
            s_currentProgressDialog = null;
        }          

        if(s_currentDialog != null)
        {
            // dismiss() does not invoke the cancel listener, so hiding sends no report to native
            // code.
            s_currentDialog.dismiss();
            s_currentDialog = null;
        }     
    }
    
    /**
     * Builds the dialog but does not show it; button listeners read the static state when clicked,
     * not when the dialog is built.
     */
    private static Dialog CreateDialog( int a_iDialogType, String a_title, String a_message, String a_buttonPositive, String a_buttonNegative, String a_buttonNeutral )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(s_hostActivity);

        builder.setTitle(a_title);
        builder.setMessage(a_message);

        if ( a_iDialogType == DIALOG_TEXT_ENTRY || s_currentDialogType == DIALOG_NUMBER_ENTRY )
        {
            LayoutInflater inflater = LayoutInflater.from(s_hostActivity);
            s_linearLayoutView = (LinearLayout)inflater.inflate( R.layout.alert_dialog_text_entry, null );
            // The layout's first child is cast to EditText, so the layout must keep the entry
            // field at index 0.
            s_textEntryView = (EditText)s_linearLayoutView.getChildAt(0);
            if ( s_currentDialogType == DIALOG_NUMBER_ENTRY )
            {
                s_textEntryView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            else
            {
                s_textEntryView.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            s_textEntryView.setText( s_currentDialogText );
            if ( s_currentDialogText.length() > 0 )
            {
                // Puts the caret after the prefilled text; for "abc" the selection is 3.
                s_textEntryView.setSelection( s_currentDialogText.length() );
            }
            builder.setView( s_linearLayoutView );
        }

        if ( a_buttonPositive.length() > 0 )
        {
            // Builder buttons close the dialog after onClick, so this listener captures the typed
            // text and drops the view references before reporting.
            builder.setPositiveButton( a_buttonPositive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    if ( s_currentDialogType == DIALOG_TEXT_ENTRY || s_currentDialogType == DIALOG_NUMBER_ENTRY )
                    {
                        if ( s_textEntryView != null && s_textEntryView.getText() != null )
                        {
                            s_currentDialogText = s_textEntryView.getText().toString();
                        }
                        else
                        {
                            s_currentDialogText = "";
                        }
                        s_textEntryView = null;
                        s_linearLayoutView = null;
                    }

                    onPressedButton(s_currentDialogID, BUTTON_POSITIVE, s_currentDialogText, false);
                }
            });
       }
        if ( a_buttonNegative.length() > 0 )
        {
            // Reports the last captured text; in an entry dialog this is the prefilled text unless
            // a positive press was already captured.
            builder.setNegativeButton(a_buttonNegative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    onPressedButton(s_currentDialogID, BUTTON_NEGATIVE, s_currentDialogText, false);
                }
            });
        }

        if ( a_buttonNeutral.length() > 0 )
        {
            builder.setNeutralButton(a_buttonNeutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    onPressedButton(s_currentDialogID, BUTTON_NEUTRAL, s_currentDialogText, false);
                }
            });
        }

        AlertDialog dialog = builder.create();
        // A cancel, such as the back key while the dialog is cancelable, is reported as a negative
        // press.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                CyDebug.i( TAG, "ALERT DIALOG CANCELLED!" );
                onPressedButton(s_currentDialogID, BUTTON_NEGATIVE, s_currentDialogText, false);
            }
        });

        return dialog;
    }


    // This is required to prevent these buttons from auto-dismissing the dialog, and instead
    //  tell the owner that one of the buttons was pressed, and let IT dismiss it if appropriate.
    class CustomListener implements View.OnClickListener
    {
        /**
         * Holds a platform DialogInterface button constant, not one of this class's BUTTON_ codes.
         */
        private final int m_iButtonID;

        public CustomListener( int a_iButtonID )
        {
            this.m_iButtonID = a_iButtonID;
        }


        @Override
        public void onClick(View view)
        {
            // Unlike the builder's positive listener, this keeps the view references, because the
            // dialog stays open and the user can edit the text and press again.
            switch ( m_iButtonID )
            {
                case DialogInterface.BUTTON_POSITIVE:
                    if ( s_currentDialogType == DIALOG_TEXT_ENTRY || s_currentDialogType == DIALOG_NUMBER_ENTRY )
                    {
                        if ( s_textEntryView != null && s_textEntryView.getText() != null )
                        {
                            s_currentDialogText = s_textEntryView.getText().toString();
                        }
                        else
                        {
                            s_currentDialogText = "";
                        }
                    }
                    onPressedButton(s_currentDialogID, BUTTON_POSITIVE, s_currentDialogText, true);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    onPressedButton(s_currentDialogID, BUTTON_NEGATIVE, s_currentDialogText, true);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    onPressedButton(s_currentDialogID, BUTTON_NEUTRAL, s_currentDialogText, true);
                    break;
            }
        }
    }

    /**
     * Buttons exist only after show(), so the listener swap must come after it. The dialog was
     * built with the host activity's context, so finishing this activity leaves it on screen.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        s_currentDialog = CreateDialog(s_currentDialogType, s_title, s_message, s_buttonPositive, s_buttonNegative, s_buttonNeutral);

        // Show the dialog.
        s_currentDialog.show();

        // If we need the dialogs not to dismiss when the buttons are pressed, then wire an alternative listener.
        if ( s_buttonPositiveAvoidDismiss )
        {
            // getButton returns null for a button that was never added because its label was
            // empty, hence the check.
            Button positiveButton = ((AlertDialog)s_currentDialog).getButton(DialogInterface.BUTTON_POSITIVE);
            if ( positiveButton != null )
            {
                positiveButton.setOnClickListener( new CustomListener( DialogInterface.BUTTON_POSITIVE ) );
            }
        }
        if ( s_buttonNegativeAvoidDismiss )
        {
            Button negativeButton = ((AlertDialog)s_currentDialog).getButton(DialogInterface.BUTTON_NEGATIVE);
            if ( negativeButton != null )
            {
                negativeButton.setOnClickListener( new CustomListener( DialogInterface.BUTTON_NEGATIVE ) );
            }
        }

        if ( s_buttonNeutralAvoidDismiss )
        {
            Button neutralButton = ((AlertDialog)s_currentDialog).getButton( DialogInterface.BUTTON_NEUTRAL );
            if ( neutralButton != null )
            {
                neutralButton.setOnClickListener( new CustomListener( DialogInterface.BUTTON_NEUTRAL ) );
            }
        }

        // A non-cancelable dialog never fires the cancel listener, so the back key produces no
        // negative report.
        if ( !s_bDialogDismissible )
        {
            s_currentDialog.setCancelable(false);   // Prevents back-key from cancelling.
        }

        // Close this activity.
        this.finish();
    }


    /**
     * onPreExecute shows the spinner on the UI thread, doInBackground blocks until Hide sets the
     * flag, and onPostExecute runs after the loop ends.
     */
    private static class ShowProgressDialogTask extends AsyncTask<String, Void, String>
	{

         /**
          * volatile so the background loop sees the write made by Hide on another thread.
          */
         public static volatile boolean s_needToExit = false;


         @Override
         protected String doInBackground( String... params)
         {
			 // Wait until a close request arrives.
             while( s_needToExit == false )
             {

             }
             // Resets the flag so the next spinner task waits again instead of exiting at once.
             s_needToExit = false;

             return null;
         }

         @Override
         protected void onPostExecute(String result)
         {
             // Hide() has already dismissed and released the dialog by the time the task ends
             if ( s_currentProgressDialog != null )
             {
                 s_currentProgressDialog.dismiss();
             }
         }

         @Override
         protected void onPreExecute()
         {
             // Built with the host activity as its context, so Initialise must have run.
             s_currentProgressDialog = new ProgressDialog( s_hostActivity );
             s_currentProgressDialog.setIndeterminate(true);
             s_currentProgressDialog.show();
         }
    }
	

}
