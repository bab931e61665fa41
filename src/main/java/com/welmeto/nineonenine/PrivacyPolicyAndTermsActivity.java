/*
 * Shows a fixed privacy policy in a label, opens the hosted policy page in a browser when a second
 * label is tapped, and records the user's agreement before going back to the main screen. onCreate
 * only builds the screen and its tap listener. onClickSubmitResponse writes a pair of consent
 * flags to a private preferences file and then launches MainActivity. Both handler methods are
 * public, return void and take a single View, which is the signature a layout's onClick attribute
 * needs.
 */
package com.welmeto.nineonenine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A plain Activity whose state lives in its views and in the shared preferences file named by
 * PREFS_NAME, not in its own fields.
 */
public class PrivacyPolicyAndTermsActivity extends Activity {
    private static final String TAG = PrivacyPolicyAndTermsActivity.class.getSimpleName();
    SharedPreferences settings;
    /**
     * Public and static so that other classes can open the same preferences file by name; the
     * consent flags written below end up in this file.
     */
    public static final String PREFS_NAME = "UnoPointGeoPosition";
    String l_strServerReply="";
    String server_ipname="";
    String app_version="";
    String l_strLeadID = "", l_stractivityheadermasterID = "";
    String m_strlocationmasterId = "";
    /**
     * Set up in onCreate and then only set to zero there; this class never changes its progress
     * again.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity requires the super call; without it the framework throws
        // SuperNotCalledException once onCreate returns.
        super.onCreate(savedInstanceState);
        // Must come before every findViewById call, because before the layout is inflated those
        // lookups return null and the setProgress call below would throw a NullPointerException.
        setContentView(R.layout.activity_privacy_policy_terms);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
        // Sets the bar to empty whatever progress the layout XML gives it.
        progressBar.setProgress(0);
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read or write the file.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        String l_strTicketID = prefs.getString("TicketID", "");
        TextView band = (TextView) findViewById(R.id.lblremark);
        // The whole policy is one hard-coded literal, so any wording change means editing this
        // expression. Headings are set apart by newline pairs. For example, the opening
        // "\n"+"Privacy Policy"+"\n"+"General:"+"\n"+"\n" gives an empty first line, the title,
        // the heading, an empty line, and then the first paragraph.
        band.setText("\n"+"Privacy Policy"+"\n"+ "General:" +"\n"+
                "\n"+"At Example Tech Solutions LLP, we respect your need for online privacy and protect any Personal Information that you may share with us, in an appropriate manner. Our practice with respect to use of your Personal Information is as set forth below in this Privacy Policy Statement. As a condition to use our Services, you consent to the terms of the Privacy Policy Statement as it may be updated from time to time. This Privacy Policy Statement applies exclusively to www.exampletech.example/apppolicy.html."+"\n" +"\n"+
                "If you have questions or complaints regarding our privacy policy or practices, please contact us via email at support@exampletech.example"+"\n"+
                "Children's Online Privacy Protection:"+"\n"+
                "\n"+"FieldTrack Software applications does not knowingly collect Personal Information from users who are under 13 years of age."+"\n"+
                "Information Recorded and Use:"+"\n"+
                "\n"+"Personal Information:"+"\n"+
                "During the Registration Process for creating a user account, we request for your mobile number and imei no for unique device registration. You may also be asked to choose a unique username or email id and a password, which will be used solely for the purpose of providing access to your user account. Your name and email address may be used to inform you regarding new services, releases, upcoming events and changes in this Privacy Policy Statement."+"\n"+
                "\n"+"Our App will have access to third party personal information provided by you as part of using the Services such as contacts, address, email id. This information may include third party names, email addresses, phone numbers and physical addresses and will be used for servicing your requirements as expressed by you to in the App and solely as part and parcel of your use of App Services. We do not share this third party personal information with anyone for promotional purposes, nor do we utilize it for any purposes not expressly consented to by you. Example Tech Solutions LLP is not responsible for the Personal Information users elect to use/post within their application usage."
                +"\n"+

                "\n"+"Usage Details"+"\n"+"Your usage details such as time, frequency, duration and pattern of use, features used and the amount of storage used will be recorded by us in order to enhance your experience of the FieldTrackSoftwares and to help us provide you the best possible service."+"\n"+

                "\n"+"Location details"+"\n"+"FieldTrack software polls at various intervals for your location information through the mobile app installed in your mobile device registered. The location information is through the Android Location Provider, GPS and Fused GPS. This location information is available to view/download to people who have credentials to use the FieldTrack Portal. This is management information and might be used in various ways for analytical purpose. By installing and registering this app for your organization or enterprise use you agree to send the location information to our secured servers. This information may also be needed to troubleshoot, analyse or test a functionality. For this purpose the data will also be shared with our research and development team at Example Tech Centre."
                +"\n"+

                "\n"+"Contents of your User Account"+"\n"+"We store and maintain files, documents, to-do lists, emails and other data stored in your user account at our facilities inIndia. In order to prevent loss of data due to errors or system failures, we also keep backup copies of data including the contents of your user account. Hence your files and data may remain on our servers even after deletion or termination of your user account. We may retain and use your Personal Information and data as necessary to comply with our legal obligations, resolve disputes, and enforce our rights. We assure you that the contents of your user account will not be disclosed to anyone and will not be accessible even to employees of our organization except in circumstances specifically mentioned in this Privacy Policy Statement and Terms of Services. We also do not scan the contents of your user account for serving targeted advertisements."
                +"\n"+

                "\n"+"Payment Information"+"\n"+"As of now our application does not have any features to receive or send payments of any kind or nature."
                +"\n"+

                "\n"+"Visitor Details"+"\n"+"We use the Internet Protocol address, browser type, browser language, referring URL, files accessed, errors generated, time zone, operating system and other visitor details collected in our log files to analyze the trends, administer the website and to improve our web portal. We link this automatically collected data to other information we collect about you."+"\n"+
                "Cookies and Other Tracking Technologies:"+"\n"+
                "\n"+"We use temporary and permanent cookies to enhance your experience of our Software Applications. Temporary cookies may not be removed from your computer each time you close your browser. If you have turned cookies off, you may not be able to use registered areas of the website."+"\n"+
                "Behavioural Targeting/ Re-Targeting:"+"\n"+
                "\n"+"We do not partner with any services for targeting visitors based on our application usage."+"\n"+
                "Links from our website:"+"\n"+
                "\n"+"Some pages of our website contain external links. You are advised to verify the privacy practices of such other websites. We are not responsible for the manner of use or misuse of information made available by you at such other websites. We encourage you not to provide Personal Information, without assuring yourselves of the Privacy Policy Statement of other websites" +"\n"+
                "Federated Authentication:" +"\n"+
                "\n"+"You can log in to our site using federated authentication providers such as Active Directory / LDAP authentication. These services will authenticate your identity and provide you the option to share certain Personal Information with us such as your name and email address to pre-populate our sign up form."+"\n"+
                "With whom we share Information:"+"\n"+
                "\n"+"If our organization is involved in a merger, acquisition, or sale of all or a portion of its business or assets, you will be notified via email and/or a prominent notice on our website of any change in ownership or uses of your Personal Information, as well as any choices you may have regarding your Personal Information."+"\n"+

                "How secure is your Information:" +"\n"+
                "\n"+"We adopt industry appropriate data collection, storage and processing practices and security measures, as well as physical security measures to protect against unauthorized access, alteration, disclosure or destruction of your Personal Information, username, password, transaction information and data stored in your user account. Access to your name and email address is restricted to our employees who need to know such information in connection with providing services to you and are bound by confidentiality obligations."+"\n"+
                "Your Choice in Information Use:" +"\n"+
                "\n"+ "In the event we decide to use your Personal Information for any purpose other than as stated in this Privacy Policy Statement. However, you will continue to receive essential transactional emails and sms."+"\n"+
                "Accessing, Updating and Removing Personal Information:" +"\n"+
                "\n" + "Users who wish to correct, update or remove any Personal Information including those from a application, directory or testimonial on our site may do so either by speaking to the administrator or the HR department of the company using our software."+"\n"+
                "Investigation of Illegal Activity:" +"\n"+
                "\n"+ "We may need to provide access to your Personal Information and the contents of your user account to our employees and service providers for the purpose of investigating any suspected illegal activity or potential violation of the terms and conditions for use of our services. However, we will ensure that such access is in compliance with this Privacy Policy Statement and subject to appropriate confidentiality and security measures."+"\n"+
                "Enforcement of Privacy Policy:" +"\n"+
                "\n"+"We make every effort, including periodic reviews to ensure that Personal Information provided by you is used in conformity with this Privacy Policy Statement. If you have any concerns regarding our adherence to this Privacy Policy Statement or the manner in which Personal Information is used for the purpose of providing services, kindly your organizations administrator for FieldTrack Products or contact our Customer Support Services at support@exampletech.example We will contact you to address your concerns and we will also co-operate with regulatory authorities in this regard if needed."+"\n"+
                "Notification of Changes:" +"\n"+
                "\n"+ "We may modify the Privacy Policy Statement upon notice to you at any time through a service announcement or by sending email to your primary email address. If we make significant changes in the Privacy Policy Statement that affect your rights, You will be provided with at least 30 days advance notice of the changes by email to your primary email address. You will not receive email notification of minor changes to the Privacy Policy Statement. If you are concerned about how your Personal Information is used, you should check back at http://exampletech.example/privacy-policy.html periodically."+"\n"+
                "End Of Privacy Policy:" +"\n"+
                "\n"+"If you have any questions or concerns regarding this Privacy Policy Statement, please contact us at support@exampletech.example We shall respond to all inquiries within 30 days of receipt upon ascertaining your identity."+"\n"+

                "\n"+"2019 Example Tech Solutions LLP." +"\n" );

        // This label works as a link and not as plain text, because its only behaviour comes from
        // the listener attached below.
        TextView tvTnC = (TextView)findViewById (R.id.lblprivacy);
        // The anonymous listener holds an implicit reference to this activity, and it needs that
        // reference to call startActivity.
        tvTnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an http URI lets the system pick an installed browser. If no
                // app can handle the intent, startActivity throws ActivityNotFoundException, and
                // nothing here catches it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://extech.example/privacy-policy.html"));
                startActivity(browserIntent);
            }
        });
    }

    // Stores the user's consent and returns to MainActivity
    public void onClickSubmitResponse(View v) {
        // Opens the same private file that onCreate reads, through a local variable, so the
        // consent is written to the file named by PREFS_NAME.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Writes both keys on every agreement: Agree becomes "Yes" and Disagree becomes "No". Code
        // that reads the file can therefore check either key and get a consistent answer.
        editor.putString("Agree", "Yes");
        editor.putString("Disagree", "No");
        // commit writes to disk synchronously on the UI thread before it returns, so both values
        // are stored before the next screen is started. Its boolean success result is ignored
        // here.
        editor.commit();
        // An explicit intent: the application context only supplies the package for the
        // MainActivity component. The launch itself goes through this activity's startActivity, so
        // no new-task flag is needed.
        Intent nextScreen = new Intent(getApplicationContext(), MainActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, if a MainActivity instance is already in this task,
        // every activity above it is finished, this one included, and the existing instance gets
        // the intent through onNewIntent instead of being recreated. If no instance is in the
        // task, a new one is started on top of this screen.
        nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This method never calls finish. This screen is therefore removed only when the CLEAR_TOP
        // case applies, meaning MainActivity already sits below it in the task.
        startActivity(nextScreen);
    }

    public void onClickSubmitResponsedisagree(View v) {
        Intent nextScreen = new Intent(getApplicationContext(), MainActivity.class);
    }
}
