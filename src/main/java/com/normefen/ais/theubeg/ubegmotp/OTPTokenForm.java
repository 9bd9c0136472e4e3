/*
 * Shows a one-time code for a single token, counts down its period, and lets the user hear it,
 * copy it or change the profile password. onCreate reads the extras "params" and "profname",
 * parses nine pipe-separated fields into the token state, and shows a first code from the shared
 * DatabaseBridge. Once running and refreshing are both 1, a TokenTimer thread posts the current
 * wall-clock second once per second to TokenHandler on the main looper. The handler moves the
 * progress bar, builds a new code at each period boundary, and closes the screen on the third
 * rollover unless dialogOpen is 1. The password dialog feeds changePassword, which validates the
 * input and zeroes the char arrays on every path.
 */
package com.normefen.ais.theubeg.ubegmotp;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.util.Calendar;
import java.util.Locale;

import app.localization.DatabaseBridge;
import app.localization.LocalizedStrings;
import app.localization.PasswordStrength;

// Activity نموذج عرض الـ OTP وإعادة تحميل الرقم المؤقت (PIN) وإدارة واجهة التوكن (TTS، نسخ، لوحة تحكم)
public class OTPTokenForm extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private TextView serialText;
    private TextView pinText;
    private ProgressBar timeProgress;
    /**
     * Created only after the voice-data check passes, so it stays null when that check fails or
     * has not returned yet.
     */
    private TextToSpeech speech;
    /**
     * Set in onCreate from OTPList.tokenStore; every code shown and every password change goes
     * through it.
     */
    private DatabaseBridge tokenGenerator;
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    /**
     * Pipe-separated token record from the launching intent, parsed by loadTokenParams.
     */
    private String params = "";
    private String profileName = "";
    /**
     * Counts code rollovers; refreshOtp(0) resets it to 0 at the end of onCreate, and TokenHandler
     * closes the screen once it reaches 3.
     */
    private int refreshCount = 1;
    /**
     * While 0, TokenHandler builds a new code at each rollover; any other value makes it show an
     * empty PIN instead.
     */
    private int manualMode;
    /**
     * Set to 1 once a TextToSpeech instance exists; speakPin does nothing until then.
     */
    private int speechReady = 0;
    // هياكل حالة التوكن (Token state)
    int tokenKind;
    int formatId;
    String serialNumber;
    String secret;
    /**
     * Code lifetime in seconds and also the progress bar maximum; TokenHandler acts only for 30
     * and 60.
     */
    int period;
    int digits;
    int algorithmIndex;
    String tokenDetailA;
    String tokenDetailB;
    // سلاسل عرض/قائمة
    String[] tokenTypes;
    String[] tokenTypeLabels;
    String[] hashAlgorithms;
    private final int maxAttempts = 3;
    /**
     * Set to 1 while the password dialog is up. While it is 1, TokenHandler does not close the
     * screen.
     */
    private int dialogOpen = 0;
    private DialogInterface passwordDialog = null;
    /**
     * Both flags are written on the main thread and polled by TokenTimer's thread, hence volatile;
     * running keeps the loop alive, refreshing lets it post messages.
     */
    volatile int refreshing = 0;
    volatile int running = 0;
    private TokenTimer timer = null;
    Handler handler = null;
    /**
     * Eight spaces shown in pinText until the first code is set.
     */
    String placeholder = "        ";
    private int clickBusy = 0; // منع النقر المتداخل

    // Constructor — تهيئة واجهة الـ Result API للـ TTS
    public OTPTokenForm() {
        // registerForActivityResult has to run before the activity reaches the created state, so
        // registration happens here and onCreate only launches the check.
        ttsCheckLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
               @Override
               public void onActivityResult(ActivityResult result) {
                  // A passing voice-data check creates the engine with this activity as its
                  // OnInitListener; any other result opens the system screen that installs TTS
                  // data.
                  if (result.getResultCode() == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                     speech = new TextToSpeech(OTPTokenForm.this, OTPTokenForm.this);
                     speechReady = 1;
                  } else {
                     Intent i = new Intent();
                     i.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                     startActivity(i);
                  }
               }
            }
         );
    }

    // محاولة تغيير كلمة المرور مع تحقق القوة وإفراغ الحقول بأمان
    private void changePassword(final char[] oldPass, final char[] newPass, final char[] confirmPass) {
      String msg = "";
      // Checks run in this order: an empty field, new and confirm differing, new equal to old,
      // then a weak new password. Each failing check zeroes the arrays and reopens the dialog with
      // its reason above the usual prompt, so the user can try again.
      if (oldPass == null || oldPass.length == 0 || newPass == null || newPass.length == 0 ||
          confirmPass == null || confirmPass.length == 0) {
         // The arrays come from toCharArray, so a blank field gives length 0 here; only non-empty
         // arrays are filled.
         if (oldPass != null && oldPass.length > 0) {
            java.util.Arrays.fill(oldPass, '0');
         }
         if (newPass != null && newPass.length > 0) {
            java.util.Arrays.fill(newPass, '0');
         }
         if (confirmPass != null && confirmPass.length > 0) {
            java.util.Arrays.fill(confirmPass, '0');
         }
         msg = LocalizedStrings.localizedString("fillfieldsfirst");
         this.showPasswordDialog(msg + '\n' + LocalizedStrings.localizedString("pleasefillthefollowing"));
         return;
      }
      if (!java.util.Arrays.equals(newPass, confirmPass)) {
         java.util.Arrays.fill(oldPass, '0');
         java.util.Arrays.fill(newPass, '0');
         java.util.Arrays.fill(confirmPass, '0');
         msg = LocalizedStrings.localizedString("newpasswordmismatch");
         this.showPasswordDialog(msg + '\n' + LocalizedStrings.localizedString("pleasefillthefollowing"));
         return;
      }
      if (java.util.Arrays.equals(oldPass, newPass)) {
         java.util.Arrays.fill(oldPass, '0');
         java.util.Arrays.fill(newPass, '0');
         java.util.Arrays.fill(confirmPass, '0');
         msg = LocalizedStrings.localizedString("sameoldnewpassword");
         this.showPasswordDialog(msg + '\n' + LocalizedStrings.localizedString("pleasefillthefollowing"));
         return;
      }
      
      // The score must be at least 3: a new password scoring 2 is rejected as weak, one scoring 3
      // passes.
      int score = PasswordStrength.scorePassword(newPass);
      if (score < 3) {
         java.util.Arrays.fill(oldPass, '0');
         java.util.Arrays.fill(newPass, '0');
         java.util.Arrays.fill(confirmPass, '0');
         msg = LocalizedStrings.localizedString("weakpassword");
         this.showPasswordDialog(msg + '\n' + LocalizedStrings.localizedString("pleasefillthefollowing"));
         return;
      }
      
      // The arrays are overwritten right after this call whatever the result. Any reference
      // changePassword keeps to them will see only '0' characters afterwards.
      int changeResult = tokenGenerator.changePassword(profileName, oldPass, newPass, "", 0);
      java.util.Arrays.fill(oldPass, '0');
      java.util.Arrays.fill(newPass, '0');
      java.util.Arrays.fill(confirmPass, '0');
      String resultMsg = "";
      // Codes -1 and -3 share one message; a code outside 0 to -4 returns with no toast at all.
      switch (changeResult) {
        case 0: resultMsg = "passwordchangesuccess"; break;
        case -1: resultMsg = "failedtogetotpdata"; break;
        case -2: resultMsg = "invalidpassword"; break;
        case -3: resultMsg = "failedtogetotpdata"; break;
        case -4: resultMsg = "errorupdate"; break;
        default: return;
      }
      Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString(resultMsg), Toast.LENGTH_LONG).show();
    }
    // تحدّث بالنص عبر TextToSpeech
    private void speak(String text) {
      // QUEUE_ADD appends to what is already queued, so consecutive calls are spoken in order
      // instead of cutting each other off.
      speech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }

    // تحليل معاملات القادمة من Intent وربطها بحقول التوكن واستنتاج عرض الـ PIN أولياً
    private void loadTokenParams() {
      // An empty params means the launching intent carried no token record; the screen closes
      // after the toast.
      if (params.equalsIgnoreCase("")) {
         Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("failedtogetotpdata"), Toast.LENGTH_LONG).show();
         finish();
         return;
      }
      // The limit -1 keeps trailing empty fields, so a record keeps its full field count; exactly
      // nine are required. For 1|2|SER|S|6|30|0|a|b this gives formatId 1, tokenKind 2, digits 6,
      // period 30 and algorithmIndex 0. A non-numeric value in a numeric field throws
      // NumberFormatException, which is not caught here.
      String[] tk = params.split("\\|", -1);
      if (tk.length == 9) {
         formatId = Integer.parseInt(tk[0]);
         tokenKind = Integer.parseInt(tk[1]);
         serialNumber = tk[2];
         secret = tk[3];
         digits = Integer.parseInt(tk[4]);
         period = Integer.parseInt(tk[5]);
         algorithmIndex = Integer.parseInt(tk[6]);
         tokenDetailA = tk[7];
         tokenDetailB = tk[8];
         // The bar counts whole seconds, so its maximum is the period.
         timeProgress.setMax(period);
         serialText.setText(serialNumber);
         pinText.setText(placeholder);
      } else {
         Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("failedtogetotpdata"), Toast.LENGTH_LONG).show();
         finish();
      }
    }

    // يُصدر PIN من الواجهة عبر TTS حرفاً حرفاً عند الحاجة للنسخ الصوتي
    private void speakPin() {
      // Reads the displayed text, so it speaks whatever pinText holds at the moment, including a
      // code that TokenHandler just built.
      if (pinText.getText().toString().equals("")) {
         return;
      }
      if (speechReady != 1) {
         return;
      }
      String pin = pinText.getText().toString();
      // Each character is queued as its own utterance, so a code such as 482913 is read as six
      // separate digits.
      for (int i = 0; i < pin.length(); i++) {
         speak(pin.substring(i, i + 1));
      }
    }

      @Override
      public void onInit(int status) {
         if (status == TextToSpeech.SUCCESS) {
            // The voice is fixed to US English at 0.8 speed whatever the device locale; statuses
            // other than SUCCESS and ERROR are ignored.
            speech.setLanguage(Locale.US);
            speech.setSpeechRate(0.8F);
            speechReady = 1;
         } else if (status == TextToSpeech.ERROR) {
            Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("ttsfailed"), Toast.LENGTH_LONG).show();
         }
      }
   
      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
         if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
         }
         return super.onOptionsItemSelected(item);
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
      protected void onStop() {
         super.onStop();
      }

      // عرض منيو الأدوات لتغيير كلمة المرور
      public void showToolsMenu(View v) {
      // لا نعرض قائمة الأدوات إلا إذا كانت القيمة المقروءة للملف الشخصي فارغة
         if (!tokenGenerator.readSeed(profileName).equalsIgnoreCase("")) {
            return;
         }

      // Initialization
         LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View popupView = layoutInflater.inflate(R.layout.otptoken_main_menu, null);

      // Getting buttons
         Button btnDismiss = popupView.findViewById(R.id.opgobuttoncancel);
         Button btnOpen = popupView.findViewById(R.id.changepasswordbtn);

      // Getting screen width
         Display display = getWindowManager().getDefaultDisplay();
         Point size = new Point();
         display.getSize(size);
         int width = size.x;

      // Setting layout width to 80% of screen width
         TableLayout tlayout = popupView.findViewById(R.id.tableLayoutO1);
         // This local params holds the table's layout params and hides the params field inside
         // this method.
         ViewGroup.LayoutParams params = tlayout.getLayoutParams();
         // On a 1080-pixel-wide screen this gives 864, and the x offset below becomes (1080 - 864)
         // / 2 = 108, which centres the panel.
         params.width = width * 80 / 100;

      // Getting toolsBtn location to place the panel above it
         int[] location = new int[2];
         Button button = this.findViewById(R.id.toolsbutton);
         // location[1] is the button's top edge on screen; the panel is placed so that its bottom
         // meets it.
         button.getLocationOnScreen(location);

      // Creating panel
         final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

      // Cancelation of panel
         popup.setOutsideTouchable(true);
         popup.setFocusable(true);

      // Declaring panel listeners
         btnOpen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
               popup.dismiss();
            // فتح نافذة تغيير كلمة المرور العامة
               showPasswordDialog(LocalizedStrings.localizedString("pleasefillthefollowing"));
            }
         });
         btnDismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
               popup.dismiss();
            }
         });
      // Getting rootview
         View rootview = v.getRootView();

      // try to get actual height of our panel (before show)
         int popupHeight;
         // Measuring before showing gives a height, which the y position needs.
         popupView.measure(-2, -2);
         popupHeight = popupView.getMeasuredHeight();

      // showing the panel
         popup.showAtLocation(rootview, Gravity.NO_GRAVITY, (width - params.width) / 2, location[1] - popupHeight);
      }

      // يفتح نافذة تغيير كلمة المرور مع ثلاثة حقول (الحالية/الجديدة/تأكيد) وحد إدخال 20 محرفاً
      public void showPasswordDialog(final String message) {
         
         LinearLayout layout = new LinearLayout(OTPTokenForm.this);
         layout.setOrientation(LinearLayout.VERTICAL);
         LinearLayout.LayoutParams layoutParams = 
             new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

         AlertDialog.Builder alert = new AlertDialog.Builder(OTPTokenForm.this);
         alert.setTitle(LocalizedStrings.localizedString("otptoken"))
              .setMessage(message)
              .setIcon(android.R.drawable.ic_dialog_info);

         layoutParams.setMargins(20, 20, 20, 5);
         oldPasswordField = new EditText(OTPTokenForm.this);
         oldPasswordField.setHint(LocalizedStrings.localizedString("password"));
         oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
         oldPasswordField.setBackgroundResource(R.drawable.edittext_modified_states);
         // Each password field accepts at most 20 characters.
         limitFieldLength(oldPasswordField, 20);
         layout.addView(oldPasswordField, layoutParams);

         layoutParams.setMargins(20, 5, 20, 5);
         newPasswordField = new EditText(OTPTokenForm.this);
         newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
         newPasswordField.setHint(LocalizedStrings.localizedString("newpassword"));
         newPasswordField.setBackgroundResource(R.drawable.edittext_modified_states);
         limitFieldLength(newPasswordField, 20);
         layout.addView(newPasswordField, layoutParams);

         layoutParams.setMargins(20, 5, 20, 20);
         confirmPasswordField = new EditText(OTPTokenForm.this);
         confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
         confirmPasswordField.setHint(LocalizedStrings.localizedString("newpassword"));
         confirmPasswordField.setBackgroundResource(R.drawable.edittext_modified_states);
         limitFieldLength(confirmPasswordField, 20);
         layout.addView(confirmPasswordField, layoutParams);

         alert.setView(layout);

         alert.setPositiveButton(LocalizedStrings.localizedString("ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              // The fields are read before the dismiss; these char arrays are what changePassword
              // zeroes after use.
              char[] oldPass = oldPasswordField.getText().toString().toCharArray();
              char[] newPass = newPasswordField.getText().toString().toCharArray();
              char[] confirmPass = confirmPasswordField.getText().toString().toCharArray();
              
              dialog.dismiss();
              // A retry dialog that changePassword shows sets dialogOpen again.
              markDialogClosed();
              changePassword(oldPass, newPass, confirmPass);
            }
         });

         alert.setNegativeButton(LocalizedStrings.localizedString("cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               dialog.dismiss();
               markDialogClosed();
            }
         });

         // This catches closes by back key or outside touch. A dialog that a retry dialog has
         // replaced leaves dialogOpen as the retry set it.
         alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
               if (dialog == passwordDialog) {
                  markDialogClosed();
               }
            }
         });
         
         // Set before the dialog shows, so a rollover during entry cannot close the screen.
         markDialogOpen();
         AlertDialog dialog = alert.create();
         // Stored before show so the dismiss listener can recognise this dialog; a later
         // showPasswordDialog call replaces it.
         passwordDialog = dialog;
         dialog.show();
      }
      
      // يعين أقصى طول للنص في حقل إدخال (يُستخدم مع حقول كلمات المرور)
      public void limitFieldLength(EditText editText, int length) {
         // setFilters replaces any filters the field already had with this single length filter.
         InputFilter[] FilterArray = new InputFilter[1];
         FilterArray[0] = new InputFilter.LengthFilter(length);
         editText.setFilters(FilterArray);
      }

      // إغلاق واجهة نموذج التوكن
      public void closeScreen() {
         this.finish();
      }
      
      // يُعلّم أن واجهة تغيير كلمة المرور أغلقت، فيُسمح بالإغلاق التلقائي للشاشة
      public void markDialogClosed() {
         // TokenHandler reads this flag before it closes the screen at a rollover.
         this.dialogOpen = 0;
      }
      
      // يُعلّم أن واجهة تغيير كلمة المرور مفتوحة لمنع الإغلاق التلقائي للشاشة
      public void markDialogOpen() {
         this.dialogOpen = 1;
      }

      // إغلاق الشاشة عند الضغط على زر الرجوع
      @Override
      public void onBackPressed() {
         // Closes directly instead of using the default back handling; RESULT_OK was already set
         // in onCreate.
         finish();
      }

      // إنشاء واجهة نموذج التوكن وربطها بـ OTPList.tokenStore وتحميل المعطيات وبدء المؤقّت
      @Override
      protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // It must be requested before setContentView.
         this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         this.setContentView(R.layout.activity_otptoken_form);
         // OTPList waits for RESULT_OK however this screen closes.
         setResult(RESULT_OK);
         // loadTokenParams and TokenHandler both use these views, so they are looked up before
         // either runs.
         serialText = this.findViewById(R.id.otpserialtxt);
         pinText = this.findViewById(R.id.otptokenpin);
         timeProgress = this.findViewById(R.id.timeprogressBar);

      // زر الرجوع
         Button closeButton = this.findViewById(R.id.otpbackbutton);
         closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               closeScreen();
            }   
         });

         // Only the progress layer is tinted; the bar's other layers keep their colors.
         LayerDrawable ld=(LayerDrawable) timeProgress.getProgressDrawable();
         ld.findDrawableByLayerId(android.R.id.progress).setColorFilter(Color.parseColor("#23378b"), PorterDuff.Mode.SRC_IN);
         timeProgress.setVisibility(View.VISIBLE);

         // Shares the DatabaseBridge held in OTPList's static tokenStore field; a null value would
         // fail at the first buildCode call below.
         tokenGenerator = OTPList.tokenStore;
         
      // تفعيل Text To Speech عبر Result API
         Intent checkIntent = new Intent();
         checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA); 
         // The result arrives later through the callback registered in the constructor, and speech
         // stays null until then.
         ttsCheckLauncher.launch(checkIntent);

         tokenTypes = new String[] {
                 "Event-Based",
                 "Time-Based",
                 "Challenge-Response"
         };
         tokenTypeLabels = new String[] {
                 "توكن حدثى",
                 "توكن زمنى",
                 "توكن تحدى - رد"
         };
         hashAlgorithms = new String[] {
                 "SHA1",
                 "SHA256",
                 "SHA512"
         };
               
      // ضبط خط pinText إلى DS-DIGIT لعرض الـ PIN
         Typeface tf = null;
         try {
            // If a font asset cannot be loaded, the system font stays and only the text size is
            // changed.
            tf = Typeface.createFromAsset(getAssets(), "DS-DIGIT.TTF");
            pinText.setTypeface(tf);
         } catch (Exception e) {
            pinText.setTextSize(60f);
         }
         
      // ضبط خط serialText إلى BARCODEFONT لعرض الـ Serial بصورة مميزة
         try {
            tf = Typeface.createFromAsset(getAssets(), "BARCODEFONT.TTF");
            serialText.setTypeface(tf);
         } catch (Exception e) {
            serialText.setTextSize(10f);
         }
         
         serialText.setText("");
         pinText.setText(placeholder);
               
      // نسخ الـ PIN عند الضغطة المطوّلة
         pinText.setOnLongClickListener(new View.OnLongClickListener() {
   
            @Override
            public boolean onLongClick(View v) {
               // Returning true consumes the long press, so the short-click speech does not also
               // fire.
               copyPinToClipboard();
               return true;
            }   

         });

      // النطق الصوتي عند الضغطة القصيرة عبر DebouncedClickListener
         pinText.setOnClickListener(new DebouncedClickListener() {
             @Override
             void onDebouncedClick(View v) {
                 // clickBusy blocks a nested entry while speakPin is queueing characters.
                 if (clickBusy == 1) return; 
                 clickBusy = 1;
                 speakPin();
                 clickBusy = 0;
             }
         });
               
      // قراءة المعطيات الممررة (params/profname/intent params)
         Bundle extras = getIntent().getExtras();
         if (extras != null) {
            // getString returns null when the key is absent; params falls back to "", which
            // loadTokenParams reports.
            params = extras.getString("params", "");
            // profname has no default, so profileName becomes null when the key is absent; it is
            // passed to readSeed and changePassword unchanged.
            profileName = extras.getString("profname");
         // معاملات OpenURL (تُقرأ ولا تُستخدم)
         final String returnLink =
            extras.getString("openURLretURL") != null
               ? extras.getString("openURLretURL")
               : "";
         final String returnParams =
            extras.getString("openURLretURLParams") != null
               ? extras.getString("openURLretURLParams")
               : "";
         final String otherParams =
            extras.getString("openURLOthers") != null
               ? extras.getString("openURLOthers")
               : "";
         final String qrResult =
            extras.getString("qrparams") != null
               ? extras.getString("qrparams")
               : "";
         final int launchMethod =
            extras.getInt("openByIntentMethod", -1);

         }

      // تحميل خصائص التوكن من المعطيات الممررة
         loadTokenParams();

      // إعداد المعالج وبدء المؤقّت لإعادة التوليد كل ثانية
         if (handler == null) {
            // TokenHandler is bound to the main looper, so handleMessage runs on the UI thread and
            // may update views.
            handler = new TokenHandler(this);
         }

      // إظهار أول OTP مباشرة ثم بدء مؤقّت لتحديث شريط الوقت كل ثانية
         String result = tokenGenerator.buildCode(secret, 1, period, digits, algorithmIndex, 0);
         pinText.setText(result);
         // running must be 1 before start; otherwise run() would see 0 and end at once.
         running = 1;
         timer = new TokenTimer(handler);
         timer.start();
         // refreshOtp(0) sets refreshing, which lets the timer start posting, and resets
         // refreshCount to 0.
         refreshOtp(0);
      }

      // لا توجد قائمة خيارات
      @Override
      public boolean onCreateOptionsMenu(Menu menu) {
         return true;
      }

      // إيقاف المؤقّت وإغلاق الـ TTS
      @Override
      protected void onDestroy() {
         // Clearing running ends the timer loop after at most one more 1000 ms sleep; stopRunning
         // also clears refreshing.
         running = 0;
         if (timer != null) {
            timer.stopRunning();
         }
         if (speech != null) {
            speech.stop(); 
            speech.shutdown();
         }
         super.onDestroy();
      }

      // نسخ الـ PIN إلى الحافظة وإظهار رسالة مؤقتة
      private void copyPinToClipboard() {
         if (pinText.getText().toString().equalsIgnoreCase(""))
            return;

         ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
         // Copies exactly what pinText shows, under the clip label OTP.
         ClipData clip = ClipData.newPlainText("OTP", pinText.getText().toString());
         clipboard.setPrimaryClip(clip);
         Toast.makeText(getApplicationContext(), LocalizedStrings.localizedString("otpcopiedtoclipboard"),
               Toast.LENGTH_SHORT).show();
      }

      public void refreshOtp(int fromXML) {
         // Only 0 does anything; any other value leaves the code, the count and the flags
         // unchanged.
         if (fromXML == 0) {
            refreshing = 1;
            String result = tokenGenerator.buildCode(secret, 1, period, digits, algorithmIndex, 0);
            pinText.setText(result);
         // إعادة عداد مرات إعادة التوليد التلقائي
            refreshCount = 0;
            refreshing = 1;
         }
      }

      // معالج تحديث الواجهة على الخيط الرئيسي لإعادة توليد PIN وتحديث شريط التقدم كل ثانية
      private static class TokenHandler extends Handler {
         /**
          * Holds the activity directly; handleMessage reads and writes its fields and views
          * through this reference.
          */
         OTPTokenForm form;

         public TokenHandler(OTPTokenForm form) {
            super(Looper.getMainLooper());
            this.form = form;
         }

         @Override
         public void handleMessage(Message msg) {
            // This is the wall-clock second (0 to 59) that TokenTimer read, so rollovers follow
            // minute boundaries rather than the moment the screen opened.
            int sec = msg.getData().getInt("seconds");
            String token = "";
            // Period 60: the bar shows the seconds left in the minute, so second 15 gives 45, and
            // a new code is built only at second 0. Periods other than 30 and 60 match neither
            // branch, so nothing updates.
            if (form.period == 60) {
               form.timeProgress.setProgress(form.period - sec);
               if (sec != 0) {
                  return;
               }
               form.refreshCount++;
               if (form.manualMode == 0) {
                  token = form.tokenGenerator.buildCode(form.secret, 1, form.period, form.digits, form.algorithmIndex, 0);
               }
               form.pinText.setText(token);
               // Counting from 0, the third rollover reaches 3 and closes the screen. While
               // dialogOpen is 1 the count keeps growing, so the first rollover after the dialog
               // closes finishes the screen.
               if (form.refreshCount >= 3 && form.dialogOpen == 0) {
                  form.finish();
                  return;
               }
               return;
            }
            if (form.period == 30) {
               // Period 30 splits each minute into two cycles: second 42 gives mod 12 and progress
               // 18, and rollovers happen at seconds 0 and 30.
               int mod = sec >= 30 ? sec - 30 : sec;
               form.timeProgress.setProgress(form.period - mod);
               if (mod != 0) {
                  return;
               }
               form.refreshCount++;
               if (form.manualMode == 0) {
                  token = form.tokenGenerator.buildCode(form.secret, 1, form.period, form.digits, form.algorithmIndex, 0);
               }
               form.pinText.setText(token);
               // A count above 2 closes the screen, unless the password dialog is open.
               if (form.refreshCount > 2 && form.dialogOpen == 0) {
                  form.finish();
               }
            }
         }
      }                           

      // خيط خفيف لإطلاق رسالة على MainLooper كل ثانية
      private class TokenTimer extends Thread {
         Handler uiHandler;
         TokenTimer(Handler handler) { 
            this.uiHandler = handler; 
         }

         /**
          * Clears the outer flags; run() sees the change on its next loop check, so the thread may
          * sleep up to one more second.
          */
         public void stopRunning() {
            running = 0;
            refreshing = 0;
         }
         @Override
         public void run() {
            // Posts at most one message per second; while refreshing is 0 the loop only sleeps.
            while (running == 1) {
               if (refreshing == 1) {
                  // Only the seconds field is used, so the time zone does not change the value.
                  int seconds = Calendar.getInstance().get(Calendar.SECOND);
                  Message msg = uiHandler.obtainMessage();
                  Bundle bb = new Bundle();
                  bb.putInt("seconds", seconds);
                  msg.setData(bb);
                  uiHandler.sendMessage(msg);
               }
               try {
                  // An interrupt only cuts the sleep short; the loop goes on while running is 1.
                  Thread.sleep(1000);
               } catch (InterruptedException e) {
               }
            }
         }
      }

    /**
     * Assigned in the constructor; it must be set before onCreate launches the voice-data check.
     */
    private ActivityResultLauncher<Intent> ttsCheckLauncher;
}
