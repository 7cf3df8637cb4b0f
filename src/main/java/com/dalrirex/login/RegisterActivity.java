/*
 * Builds a sign-up form from a list of field descriptors passed in the launching intent, then
 * validates the entries and hands them back through a static LoginView call. onCreate reads
 * layout, toolbar and animation options from intent extras, sets up the screen and calls
 * addInputFields, which inflates one input row per descriptor and stores its EditText in
 * inputViews at the same position as that descriptor. The submit button runs submitForm, which
 * walks both lists in step, stops at the first invalid entry with an inline error, and otherwise
 * saves each typed value into its descriptor before finishing the activity.
 */
package com.dalrirex.login;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalrirex.minecrafthouses.BaseActivity;
import com.dalrirex.minecrafthouses.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import models.RegisterField;
import utils.AppUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    /**
     * ArrayList of RegisterField with properties of EditText
     */
    private ArrayList fieldDescriptors;
    /**
     * ArrayList of the EditTexts created for each field
     */
    private ArrayList inputViews = new ArrayList();
    private Button submitButton;
    /**
     * Container of EditText and hint
     */
    private LinearLayout containerLayout;
    /**
     * LinearLayout animated when the activity starts
     */
    private LinearLayout animationLayout;
    /**
     * Resource layout to TextInputLayout
     */
    private int inputLayoutId;
    /**
     * Read from the "from_register_business" extra; false when the extra is absent.
     */
    private boolean fromRegisterBusiness = false;
    private boolean showAnimations = true;
    /**
     * Holds a color resource id; -1 means the toolbar keeps its default colors.
     */
    private int toolbarColor = -1;

    private  RelativeLayout rootLayout;

    /**
     * Method to validate user data and send it to LoginView
     */
    private void submitForm(){
        hideKeyboard();

        // Without built rows or descriptors there is nothing to validate, so the form stays open.
        if( inputViews == null || inputViews.size() == 0){
            return;
        }

        if( fieldDescriptors == null || fieldDescriptors.size() == 0){
            return;
        }

        ArrayList registerFields = new ArrayList();

        // Pairs each EditText with the descriptor at the same position, which holds because
        // addInputFields adds one view per descriptor in list order.
        int index = 0;
        for(Object obj : inputViews){

            EditText editText = (EditText)obj;
            RegisterField field = (RegisterField) fieldDescriptors.get(index);

            // A null descriptor ends the walk early; the fields collected so far are still
            // submitted.
            if( field == null ){
                break;
            }

            String value = editText.getText().toString();

            if( field.isRequired() ){

                int inputType = field.getInputType();

                boolean hasError = false;
                String error = "";

                // The descriptor's input type is compared without TYPE_CLASS_TEXT, because
                // addInputFields adds that class bit only to the view, so a descriptor set to
                // TYPE_TEXT_VARIATION_EMAIL_ADDRESS lands here.
                if( inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ){

                    hasError = !AppUtils.isValidEmail(value);
                    error = getString(R.string.error_email);

                }else if( inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD ){

                    // With a minimum length of 6, "abc" fails and shows the characters_number
                    // text, then 6, then the characters text.
                    if( value.length() < LoginView.minPasswordLength ){
                        editText.setError(getString(R.string.characters_number) + " " + LoginView.minPasswordLength + " " + getString(R.string.characters));
                        return;
                    }

                    // The first password descriptor's value is written by setValue in its own
                    // earlier iteration, so the typed password is compared only when that field
                    // precedes its confirmation; otherwise the comparison uses whatever value that
                    // descriptor already held.
                    if( field.isPasswordConfirmation() ){
                        String passwordText = "";

                        // The confirmation must match the first password field
                        for(Object obj2 : fieldDescriptors){
                            RegisterField r = (RegisterField)obj2;
                            if( r.isPassword() ){
                                passwordText = r.getValue();
                                break;
                            }
                        }

                        if( value.equals(passwordText) == false ){
                            String errorText = getString(R.string.error_password_confirm);
                            editText.setError(errorText);
                            return;
                        }

                    }

                }else if( AppUtils.isEmpty(value) ){
                    // Only required fields whose type is neither email nor password get the plain
                    // non-empty check.
                    hasError = true;
                    error = getString(R.string.error_empty);
                }

                if( hasError ){
                    editText.setError(error);
                    return;
                }
            }


            // Both optional fields and required fields that passed are stored into the descriptor
            // itself, which is then collected for the result.
            field.setValue(value);
            registerFields.add(field);

            index++;

        }

        if( fromRegisterBusiness == false ){
            LoginView.notifyRegisterInserted(registerFields);
        }else{
            LoginView.notifyRegisterInserted(registerFields);
        }

        // Closing happens only after every row passed and the fields were delivered, since each
        // failure returns earlier.
        finish();

    }

    /**
     * Method to add input fields with properties of fieldDescriptors
     */
    private void addInputFields(){

        if( fieldDescriptors == null || fieldDescriptors.size() == 0){
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        int index = 0;

        for (Object obj : fieldDescriptors) {

            RegisterField field = (RegisterField) obj;

            // Each row is inflated without a parent and attached to the container below.
            View viewF = inflater.inflate(inputLayoutId, null, false);

            TextInputEditText inputEditText = (TextInputEditText) viewF.findViewById(R.id.registerEditText);
            TextInputLayout textInputLayout = (TextInputLayout) viewF.findViewById(R.id.registerTextInputLayout);

            AppUtils.log("RegisterActivity", "Hint " + field.getLabel() );
            textInputLayout.setHint(field.getLabel());

            // The tag records the descriptor's position in the list.
            inputEditText.setTag(index);
            // Adding TYPE_CLASS_TEXT turns the descriptor's variation flags into a complete text
            // input type.
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | field.getInputType());

            containerLayout.addView(viewF);
            inputViews.add(inputEditText);

            index++;

        }

    }

    /**
     * Submits the form when the submit button is clicked
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();

        if (i == R.id.buttonSubmit) {
            submitForm();
        }
    }

    /**
     * Method to read the intent options, apply color style to toolbar and build the form
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If reading the extra throws, the default row layout is used instead.
            inputLayoutId = this.getIntent().getIntExtra("layout_id_edit_text", R.layout.edit_text_register);
        }catch ( RuntimeException exc ){
            inputLayoutId = R.layout.edit_text_register;
        }
        fromRegisterBusiness = this.getIntent().getBooleanExtra("from_register_business", false);
        boolean fullScreen = this.getIntent().getBooleanExtra("full_screen", true);
        boolean showTextInToolbar = this.getIntent().getBooleanExtra("show_text_in_toolbar", true);
        showAnimations = this.getIntent().getBooleanExtra("show_animations", true);
        toolbarColor = this.getIntent().getIntExtra("color_toolbar", -1);

        if( fullScreen == true ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,  WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Clears this static LoginView flag each time the screen is created.
        LoginView.shouldShowContent = false;

        // -1 means no custom screen layout was supplied.
        int layoutId = this.getIntent().getIntExtra("layout_id_register", -1);

        if( layoutId == -1 ){
            layoutId = R.layout.activity_register;
        }

        setContentView(layoutId);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.registerToolbar);
        myToolbar.setTitle("");
        if( showTextInToolbar ){
            myToolbar.setTitle(getString(R.string.sign_up));
        }
        setSupportActionBar(myToolbar);
        // Enabling home-as-up before the tint below gives the toolbar the navigation icon that
        // getNavigationIcon then colors.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if( toolbarColor != -1 ){
            // The id is resolved to an actual color through ContextCompat, for both title and
            // icon.
            myToolbar.setTitleTextColor(ContextCompat.getColor(this,toolbarColor));
            myToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this,toolbarColor), PorterDuff.Mode.SRC_ATOP);
        }

        rootLayout = (RelativeLayout) findViewById(R.id.registerRootLayout);
        animationLayout = (LinearLayout) findViewById(R.id.registerAnimationLayout);
        containerLayout = (LinearLayout) findViewById(R.id.registerInfoContainer);

        submitButton = (Button) findViewById(R.id.buttonSubmit);
        submitButton.setOnClickListener(this);

        AppUtils.log("RegisterActivity", "Array recibido");
        // Descriptors arrive as a parcelable list under the "array_text_views" key.
        fieldDescriptors = this.getIntent().getParcelableArrayListExtra("array_text_views");


        // With no descriptors there are no rows to build, so the activity closes before
        // addInputFields runs.
        if( fieldDescriptors == null || fieldDescriptors.size() == 0){
            AppUtils.log("RegisterActivity", "Array Vacío");
            finish();
            return;
        }

        addInputFields();

    }

    /**
     * Closes the activity when the toolbar's home button is pressed
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pressing the toolbar's home button closes the screen without submitting; the item is
        // still passed to super.
        if(item.getItemId() == android.R.id.home){
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, unless the
        // "show_animations" extra was false.
        if(showAnimations){
            animateView(animationLayout);
        }
    }
}
