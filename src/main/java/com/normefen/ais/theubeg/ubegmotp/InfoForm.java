/*
 * Shows a full-screen, untitled panel of security-awareness tips for a mobile token PIN. onCreate
 * builds the text as an HTML string in Arabic or English, picked from the device's default
 * language, and renders it into a TextView whose links can be tapped. The result is set before any
 * exit path runs. The back key and the on-screen button finish the screen, the home item navigates
 * up, and the other lifecycle overrides only delegate to the superclass.
 */
package com.normefen.ais.theubeg.ubegmotp;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import java.util.Locale;

public class InfoForm extends Activity {

    /**
     * The back button's click listener calls this, so the button and the back key end the screen
     * the same way. Finishing returns to the caller with the result that onCreate already set.
     */
    public void closeInfoPanel(){
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, but finish gives the same outcome for this activity.
        finish();

    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets an options menu be shown, but nothing is inflated or added here, so
        // it has no items.
        return true;
    }
    @Override
    protected void onDestroy() { super.onDestroy(); }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the framework throws. Together
        // with FLAG_FULLSCREEN it hides both the title bar and the status bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_info_form);
        // OTPList waits for RESULT_OK however this screen closes.
        setResult(RESULT_OK);


        TextView tv = findViewById(R.id.infopnl);
        String myText= "";
        // LinkMovementMethod is what makes the anchor in the footer respond to taps. Without it
        // the link would render as styled text that does nothing when touched.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        Button cancelButton = findViewById(R.id.infobackbutton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInfoPanel();
            }
        });

        // Only the language code is compared, ignoring case, so every Arabic region variant gets
        // the Arabic text. Every other language, including a missing one, falls through to
        // English.
        boolean arabic = Locale.getDefault().getLanguage().equalsIgnoreCase("ar");
        myText="";
        if (arabic) {

            // Both branches build the same structure: a title, two numbered sections of paragraphs
            // with line breaks inside the list paragraph, and a small centered footer with one
            // link.
            myText = "<h2>" + "نصائح لتوعية العملاء" +"</h2>";
            myText += "<h3>1. أمان اسم المستخدم وكلمة المرور</h3>";
            myText+="<p style=\"text-align:justify\">" +"لا تشارك رقم التعريف الشخصي الخاص برمز الهاتف المحمول مع أي شخص"+"</p>";

            myText+="<p style=\"text-align:justify\">" +"اختر رمز PIN قويًا للوصول إلى رمز الهاتف المحمول الخاص بك. يجب أن يتكون رقم التعريف الشخصي من 8 (أرقام وأحرف كبيرة وأحرف صغيرة وأحرف خاصة)";
            myText+="<p style=\"text-align:justify\">" +"لا تستخدم رقم التعريف الشخصي الذي يحتوي على معلومات يسهل تخمينها مثل:<br>";
            myText+="أرقام التسلسل (أي 12345678)<br>";
            myText+="الأعداد المكررة (أي 22222222)<br>";
            myText+="عيد ميلادك ، عيد ميلاد الزوج أو عيد ميلاد الأطفال<br>";
            myText+="هويتك الوطنية أو رقم رخصة القيادة أو رقم رخصة السيارة"+"</p>";
            myText+="<p style=\"text-align:justify\">" +"لا تقم بتخزين رمز PIN الخاص برمز الهاتف المحمول على هاتفك"+"</p>";

            myText+="<h3>2. كن على علم بالاحتيال</h3>";
            myText+="<p style=\"text-align:justify\">" +"اعلم أن مؤسسة المثال لن يرسل إليك رسائل بريد إلكتروني تطلب منك تحديث بيانات اعتماد تسجيل الدخول أو بياناتك الشخصية أو تغييرها"+"</p>";

            myText+="<p style=\"text-align:justify\">" +"لا تنقر فوق أي روابط واردة في رسالة البريد الإلكتروني التي تدعي أنها من مؤسسة المثال. هذه في الغالب رسائل بريد إلكتروني احتيالية تهدف إلى سرقة بياناتك"+"</p>";

            myText+="<p style=\"text-align:justify\">" +"لا تفتح أي مرفقات واردة في رسائل البريد الإلكتروني التي تدعي أنها من مؤسسة المثال لأنها قد تحتوي على فيروسات أو برامج ضارة أخرى. برجاء إبلاغ مركز اتصالات مؤسسة المثال على 19999 إذا اتصلت بمثل هذه المعلومات"+"</p>";

            myText+="<p style=\"text-align:justify\">" +"استخدم دائمًا التطبيقات الأصلية من المتاجر الخاصة لتجنب الإصابة بالفيروسات على هاتفك المحمول"+"</p>";

            // The footer is centered and small, and its anchor becomes clickable through the
            // movement method set above.
            myText+="<br><br><p style=\"text-align:center\"><small>"+"مشغل بواسطة"+" "+"<a href=\"http://www.acme-software.example\">"+" "+"أكمي للبرمجيات"+" "+"</a>"+" (www.acme-software.example) 2007-2022"+"</small></p>";
        }
        else {
            // The English text mirrors the Arabic branch section by section, so a change to one
            // language's content usually needs the same change in the other.
            myText = "<h2>" + "Mobile Token Customer Awareness Tips" +"</h2>";
            myText += "<h3>1. Username and Password Security</h3>";
            myText+="<p style=\"text-align:justify\">" +"Don't share your Mobile Token PIN with any person"+"</p>";

            myText+="<p style=\"text-align:justify\">" +"Choose a strong PIN for your Mobile Token access. A PIN must consist of 8 (digits,capital letters, small letters and special characters)";
            myText+="<p style=\"text-align:justify\">" +"Don't use PIN that contains easily guessable information like:<br>";
            myText+="Sequence numbers (i.e. 23456789)<br>";
            myText+="Repeated numbers (i.e. 22222222)<br>";
            myText+="Your birthday, spouse birthday or children birthday<br>";
            myText+="Your national ID, driver license number or car license number"+"</p>";
            myText+="<p style=\"text-align:justify\">" +"Don't store your Mobile Token PIN on your phone"+"</p>";

            myText+="<h3>2. Be aware of the Fraud</h3>";
            myText+="<p style=\"text-align:justify\">" +"Know that the Example Trust will never send you emails requesting to update, change your login credentials or personal details"+"</p>";

            myText+="<p style=\"text-align:justify\">" +"Don't click on any links contained in email message that claim to be from Example Trust. Those are mostly fraudulent phishing emails aiming to steal your data"+"</p>";

            myText+="<p style=\"text-align:justify\">" +"Don't open any attachments contained in email messages that claim to be from Example Trust as they may contain viruses or other malicious programs. Please report to the Example Trust call center on 19999 if you approached for such information"+"</p>";

            myText+="<p style=\"text-align:justify\">" +"Always use genuine applications from official stores to avoid virus infections to your mobile"+"</p>";

            myText+="<br><br><p style=\"text-align:center\"><small>"+"powered by"+" "+"<a href=\"http://www.acme-software.example\">"+" "+"Acme Software (www.acme-software.example)"+" "+"</a>"+" 2007-2022"+"</small></p>";
        }

        // Html.fromHtml(String) is deprecated from API 24 (N) on. FROM_HTML_MODE_LEGACY keeps the
        // older rendering, where block elements such as headings and paragraphs are separated by
        // blank lines, so both API paths lay out the text alike.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(myText,Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv.setText(Html.fromHtml(myText));
        }



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's home/up item is handled here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // navigateUpFromSameTask needs a parent activity declared for this one in the
            // manifest; without one it throws.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        // Any other item falls back to the default handling, which returns false.
        return super.onOptionsItemSelected(item);
    }
}
