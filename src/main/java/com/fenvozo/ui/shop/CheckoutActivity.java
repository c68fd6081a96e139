/*
 * Runs the shop checkout as one of two screens picked from the launching intent: a form that
 * collects salutation, name, address, country, payment option and voucher, or a success screen
 * that shows the invoice of a prepared order. Pressing checkout saves the form to the activity's
 * private preferences under the PREF_ keys. The next form restores those values, and the success
 * screen reads them back to print the bill-to block and payment method. Spinner positions map to
 * server ids through parallel arrays, and the country listener offers bill payment only for
 * Switzerland outside a subscription ("forAbo"). Submitting calls Api.checkOutPrepare and, unless
 * the voucher is rejected, starts CheckoutConfirmActivity.
 */
package com.fenvozo.ui.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvozo.FenvozoApp;
import com.fenvozo.api.Api;
import com.fenvozo.api.ApiCallback;
import com.fenvozo.model.Cart;
import com.fenvozo.model.OrderPrepare;
import com.fenvozo.tablet.R;
import com.fenvozo.utils.ALog;
import com.fenvozo.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckoutActivity extends BaseShopActivity{
	
	/**
	 * Keys into getPreferences(MODE_PRIVATE) storage. reloadCheckout writes them; showCart reads
	 * them to refill the form and initViews reads them to print the invoice. The salutation is
	 * stored as a boolean where true means the mister button.
	 */
	public final static String PREF_SALUTATION="salutation";
	public final static String PREF_FIRSTNAME="firstname";
	public final static String PREF_LASTNAME="lastname";
	public final static String PREF_ADDRESS="address";
	public final static String PREF_ZIP="zip";
	public final static String PREF_CITY="city";
	/**
	 * Holds a COUNTRY_IDS string, not a spinner position.
	 */
	public final static String PREF_COUNTRY_ID="country_id";
	/**
	 * Holds one of the PAYMENT_IDS strings, which initViews parses to an int.
	 */
	public final static String PREF_PAYMENT_OPTION_ID="payment_option_id";
	
	/**
	 * Payment ids indexed by spinner position. PAYMENT_IDS matches the full adapter (pay1, pay2,
	 * pay3) and PAYMENT_IDS_NOBILL matches the no-bill adapter (pay2, pay3), so one position gives
	 * different ids: position 0 is "1" in the full list but "2" without bill.
	 */
	private static final String[] PAYMENT_IDS = {"1","2","4"};
	private static final String[] PAYMENT_IDS_NOBILL={"2","4"};
	private static final String[] PAYMENT_NAMES = {"Bill (Switzerland only)","Paypal","Credit card"};
	private static final String[] PAYMENT_NAMES_NOBILL = {"Paypal","Credit card"};
    /**
     * Server country ids, parallel to COUNTRY_NAMES. The spinner shows the names and
     * reloadCheckout reads the id at the selected position, so both arrays must keep the same
     * order and length. Switzerland ("167") must stay at index 0, because the country listener
     * treats position 0 as the only country with bill payment.
     */
    private static final String[] COUNTRY_IDS = {
        "167", "10", "64", "99", "2",
        "4", "17", "22", "26", "43", "45", "46" , "47", "56", "59", "60", "66", "74", "75",
        "80", "82", "94", "100", "101", "102", "108", "114", "115", "124", "129",
        "138", "139", "141", "142", "148", "156", "157", "161", "166", "177", "183", "188",
        "6", "7", "12", "15", "18", "21", "24", "31", "35", "37", "41", "44", "49", "50", "51", 
        "53", "67", "68", "69", "72", "73", "83", "112", "126","133", "135", "136", "144", 
        "145", "146", "164", "175", "184","185", "189", "212", "223", 
         "8","13","14","20","25","76","78","81","84","85","91","95","104","105","120",
       "123","130","137","140","150","155","162","168","182","191",
       "9", "58","109", "113", "122", "125", "132", "134", "147", "158", "174", "179", "187"
        };

    private static final String[] COUNTRY_NAMES = {
        "Switzerland",              "Austria",        "Germany",        "Liechtenstein",      "Albania",
        "Andorra",                  "Belgium",        "Bosnia and Herzegovina",       "Bulgaria"      , "Croatia",     "Cyprus",     "Czech Republic",  
        "Denmark",                  "Estonia",        "Finland",        "France",             "Greece",        "Hungary",    "Iceland",     
        "Ireland",                  "Italy",          "Latvia",         "Lithuania",          "Luxembourg",    "Macedonia",  "Malta",       
        "Moldova",                  "Monaco",         "Netherlands",    "Norway",             "Poland",        "Portugal",   "Romania",     
        "Russia",                   "San Marino",     "Slovakia",       "Slovenia",           "Spain",         "Sweden",     "Turkey",       
        "United Kingdom",           "Vatican City", 
        "Antigua and Barbuda",      "Argentina",      "Bahamas, The",   "Barbados",           "Belize",          "Bolivia",    "Brazil",       
        "Canada",                   "Chile",          "Colombia",       "Costa Rica",         "Cuba",            "Dominica",   "Dominican Republic",       
        "Ecuador",                  "El Salvador",    "Grenada",        "Guatemala",          "Guinea",          "Haiti",      "Honduras",       
        "Jamaica",                  "Mexico",         "Nicaragua",      "Panama",             "Paraguay",        "Peru",       "Saint Kitts and Nevis",     
        "Saint Lucia",              "Saint Vincent and the Grenadines",  "Suriname",        "Trinidad and Tobago",         
        "United States",            "Uruguay",        "Venezuela",      "Saint Pierre and Miquelon",
        "Anguilla",                 "Armenia",        "Bahrain",        "Bangladesh",   "Bhutan",        "Brunei",      "India",
        "Iran",                     "Israel",         "Japan",          "Jordan",       "Kuwait",       "Lebanon",      "Malawi",  
        "Malaysia",                 "Myanmar (Burma)","Nepal",          "Oman",         "Philippines",  "Qatar",        "Saudi Arabia",
        "Singapore",                "Sri Lanka",      "Syria",          "United Arab Emirates",     "Yemen",
         "Australia",               "Fiji",           "Marshall Islands", "Micronesia" , "Nauru",    "New Zealand","Palau",
        "Papua New Guinea",         "Samoa",         "Solomon Islands",  "Tonga",       "Tuvalu",   "Vanuatu",
    
    };

	
	/**
	 * Bound only on the success screen.
	 */
	protected ListView articles;
	private RadioGroup radioGroupSalutation;
	private EditText editFirstName;
	private EditText editLastName;
	private EditText editAddress;
	private EditText editZip;
	private EditText editCity;
	private Spinner spinnerCountry;
	private Spinner spinnerPayment;
	private CheckBox cgv;
	private EditText vaucherCode;
	private Button cgvBt;
	/**
	 * Kept as a field so the asynchronous result callback can pass it on as the "pays" extra.
	 */
	private String country_id;

	/**
	 * True while only the no-bill payment list applies. It decides which id array reloadCheckout
	 * indexes with the payment spinner position, so it has to agree with the adapter on
	 * spinnerPayment.
	 */
	private boolean noBill = false;
	public boolean showSuccess = false;
	private boolean isForAbo = false;
	/**
	 * A payment option id (1, 2 or 4), not a spinner position; initViews sets it to -1 when
	 * nothing is saved.
	 */
	private Integer ptIdx;
	private Cart cart;
	
	
	

	/**
	 * Fills the success screen from the "order" extra and the saved preferences. The payment label
	 * is picked by saved option id, and any other id leaves the view unchanged. The bill-to block
	 * is rebuilt from the saved form fields. The adapter's callback calls initViews again, so a
	 * cart result redraws the whole invoice.
	 */
	private void initViews(){
		Bundle extras = getIntent().getExtras();
		// Needs extras carrying an "order" OrderPrepare; onCreate only routes here when extras
		// exist.
		OrderPrepare order = (OrderPrepare) extras.get("order");
		isForAbo = extras.getBoolean("forAbo",false);
		ALog.d("<===> cart "+cart);
		ALog.d("===> price "+order.total_sum);
		if(isForAbo){
			   noBill = true;
		}
		
	    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
	    Date date = new Date();
		  SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		TextView orderDate = (TextView) findViewById(R.id.invoice_order_date);
		 TextView billTo = (TextView) findViewById(R.id.invoice_bill_to);
		 TextView payment = (TextView) findViewById(R.id.invoice_payment_method);
		 TextView shippingCost = (TextView) findViewById(R.id.invoice_shipping_cost);
		 TextView total = (TextView) findViewById(R.id.invoice_total);
		 TextView amount = (TextView) findViewById(R.id.invoice_amount);
		 RelativeLayout discountLayout= (RelativeLayout) findViewById(R.id.discont_layout);
		 if(order.total_discount > 0) {

			 discountLayout.setVisibility(View.VISIBLE);
			 TextView invoiceTotalDiscount= (TextView) findViewById(R.id.invoice_total_discount);
			 TextView invoiceTotalDiscountTotal= (TextView) findViewById(R.id.invoice_total_discount_total);
			 invoiceTotalDiscount.setText(getResources().getString(R.string.discount_title));
			 invoiceTotalDiscountTotal.setText(String.format("%.2f CHF", order.total_discount));
		 }
		 else discountLayout.setVisibility(View.INVISIBLE);
		 // Formats with the default locale, so 12.5 prints as "12.50 CHF" or "12,50 CHF" depending
		 // on the device.
		 total.setText(String.format("%.2f CHF", order.total_sum));
		 shippingCost.setText(String.format("%.2f CHF", order.total_shipping));
		 amount.setText(String.format("%.2f CHF", order.total_sum_total));
		 orderDate.setText(sdf.format(date));
	      // Ids follow the order of PAYMENT_IDS and the string resources: saved "4" gives ptIdx 4
	      // and the pay3 label.
	      ptIdx = Integer.parseInt(prefs.getString(PREF_PAYMENT_OPTION_ID,"-1"));
		 if(ptIdx == 1) {
			 payment.setText(getResources().getString(R.string.pay1));
		 }else
		 if(ptIdx == 2){
			 payment.setText(getResources().getString(R.string.pay2));
		 }else
		 if(ptIdx == 4) {
			 payment.setText(getResources().getString(R.string.pay3));
		 }
				         String billTotxt = "";
		
		
		    // Defaults to false here, so "Mme" prints when nothing is saved, while showCart
		    // defaults to the mister button.
		    if (prefs.getBoolean(PREF_SALUTATION, false)) {
		    	billTotxt += ("Mr");
		    } else {
		    	billTotxt += ("Mme");
		    }
		    billTotxt += "\n";
		    // A missing key concatenates as the text "null".
		    billTotxt += prefs.getString(PREF_FIRSTNAME, null);
		    billTotxt += " ";
		    billTotxt += prefs.getString(PREF_LASTNAME, null);
		    billTotxt += "\n";
		    billTotxt += prefs.getString(PREF_ADDRESS, null);
		    billTotxt += "\n";
		    billTotxt += prefs.getString(PREF_ZIP, null);
		    billTotxt += " ";
		    billTotxt += prefs.getString(PREF_CITY, null);
		    billTotxt += "\n";
		    // Maps the saved id back to a name through the parallel arrays, e.g. "10" is index 1,
		    // "Austria". The saved id must appear in COUNTRY_IDS, since indexOf returns -1
		    // otherwise.
		    int idx = Arrays.asList(COUNTRY_IDS).indexOf(prefs.getString(
		        PREF_COUNTRY_ID, "-1"));
		    billTotxt += Arrays.asList(COUNTRY_NAMES).get(idx);
		    
		    billTo.setText(billTotxt);
		    
	    
	    articles.setScrollContainer(false);
	    articles.setAdapter(new BillCartContentsAdapter(this, order.articles, new ApiCallbackWithErrorHandling<Cart>(){
			@Override
			public void onResult(Cart result){
				initViews();
			}
		}));
	}
	
	/**
	 * Header and footer are attached before initViews sets the adapter, which is the order
	 * ListView requires on older Android versions.
	 */
	private void showSuccess(){
		setContentView(R.layout.activity_shop_cart_success);
		articles = (ListView)findViewById(R.id.articles_list);
		View header = LayoutInflater.from(this).inflate(R.layout.activity_shop_cart_success_header, null);
		View footer = LayoutInflater.from(this).inflate(R.layout.activity_shop_cart_success_footer, null);
		articles.addHeaderView(header);
		articles.addFooterView(footer);
		initViews();
	}
	
	/**
	 * Builds the checkout form: binds the fields, prepares both payment adapters, wires the terms
	 * button and the country listener, then restores the saved values. The full payment adapter is
	 * set first, so a restored position indexes the full list whenever noBill is false.
	 */
	private void showCart(){
	 setContentView(R.layout.activity_shop_checkout);
	 // Recomputed on every form build from the extra, so noBill is never carried over from an
	 // earlier screen.
	 isForAbo = getIntent().getExtras().getBoolean("forAbo",false);
	 if ( isForAbo)  {
		   noBill = true;
	 }else {
		 noBill = false;
	}
	   cgv = (CheckBox)findViewById(R.id.cgv);
	   radioGroupSalutation = (RadioGroup) findViewById(R.id.radio_group_salutation);
	   editFirstName = (EditText) findViewById(R.id.edit_first_name);
	   editLastName = (EditText) findViewById(R.id.edit_last_name);
	   editAddress = (EditText) findViewById(R.id.edit_address_);
	   editZip = (EditText) findViewById(R.id.edit_zip_code);
	   editCity = (EditText) findViewById(R.id.edit_city);
	   cgvBt = (Button) findViewById(R.id.cgvBt);
	   vaucherCode = (EditText) findViewById(R.id.vaucher_code);
	   ArrayList<String> payment= new ArrayList<String>();
	   payment.add(getResources().getString(R.string.pay1));
	   payment.add(getResources().getString(R.string.pay2));
	   payment.add(getResources().getString(R.string.pay3));
	   // Same entries as the full list without pay1, in the order of PAYMENT_IDS_NOBILL.
	   ArrayList<String> paymentNoBill=new ArrayList<String>();
	
	   paymentNoBill.add(getResources().getString(R.string.pay2));
	   paymentNoBill.add(getResources().getString(R.string.pay3));
	   
	   cgvBt.setOnClickListener(new View.OnClickListener(){
		   public void onClick(View v) {
	

			   // Opens the terms page in whichever app handles the URL: German for a German
			   // locale, English otherwise.
			   if( Locale.getDefault().getLanguage().equals("de")){
				   Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/agb-de.html"));
				   startActivity(myIntent);
			   }else{
				   Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/agb-en.html"));
				   startActivity(myIntent);
			   }

		   }});
	   final ArrayAdapter<String> paymentdataAdapterNoBill =  new ArrayAdapter<String>(this,
			   
				android.R.layout.simple_spinner_item, paymentNoBill);
	   final ArrayAdapter<String> paymentdataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, payment);
	
	    spinnerCountry = (Spinner) findViewById(R.id.spinner_country);
	    spinnerPayment = (Spinner) findViewById(R.id.spinner_payment);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Arrays.asList(COUNTRY_NAMES));
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerCountry.setAdapter(dataAdapter);
	   spinnerCountry.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
	
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
		 // Three cases: a foreign country while bill is already off keeps the no-bill list,
		 // Switzerland outside a subscription restores the full list, and every other combination
		 // falls back to the no-bill list. Each case resets the selection to 0 because positions
		 // differ between the two adapters.
		 if(position != 0 && noBill){
			    noBill = true;
		        paymentdataAdapterNoBill.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    spinnerPayment .setAdapter(paymentdataAdapterNoBill);
			    spinnerPayment.setSelection(0);
		   }else if( position == 0 && !isForAbo ){
			    noBill = false;
			    paymentdataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    spinnerPayment .setAdapter(paymentdataAdapter);
			    spinnerPayment.setSelection(0);
		   }else{
			    // This branch leaves noBill unchanged; reloadCheckout sets it again from the
			    // country id before it reads the payment position.
			    paymentdataAdapterNoBill.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    spinnerPayment .setAdapter(paymentdataAdapterNoBill);
			    spinnerPayment.setSelection(0);
		   }
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {    
		}
	   });
	    // Starts with the full list; the country listener swaps adapters once a selection is
	    // delivered.
	    paymentdataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerPayment .setAdapter(paymentdataAdapter);
		
	    
	    
	    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	    
	    // Checks the mister button when no salutation is saved.
	    radioGroupSalutation.check( prefs.getBoolean(PREF_SALUTATION, true) ?  R.id.radio_mister : R.id.radio_miss);
	    editFirstName.setText(prefs.getString(PREF_FIRSTNAME, null));
	    editLastName.setText(prefs.getString(PREF_LASTNAME, null));
	    editAddress.setText(prefs.getString(PREF_ADDRESS, null));
	    editZip.setText(prefs.getString(PREF_ZIP, null));
	    editCity.setText(prefs.getString(PREF_CITY, null));

	    // A missing or unknown saved id gives -1, and the spinner stays at its first entry,
	    // Switzerland.
	    int countryIndex = Arrays.asList(COUNTRY_IDS).indexOf(prefs.getString(PREF_COUNTRY_ID, null));
	    if(countryIndex != -1){
	    	spinnerCountry.setSelection(countryIndex);
	    }
	    // Both lookups use the same saved id, and noBill decides which result applies: saved "4"
	    // is position 2 in the full list and 1 in the no-bill list.
	    int paymentIndexNoBill = Arrays.asList(PAYMENT_IDS_NOBILL).indexOf(prefs.getString(PREF_PAYMENT_OPTION_ID, null));
	    int paymentIndex = Arrays.asList(PAYMENT_IDS).indexOf(prefs.getString(PREF_PAYMENT_OPTION_ID, null));
	    if(noBill){
	    	if(paymentIndexNoBill != -1){
	    		   spinnerPayment.setSelection(paymentIndexNoBill);
		    	}
	    }else {
	    	if(paymentIndex != -1){
	    		   spinnerPayment.setSelection(paymentIndex);
		    	}
	    	
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras == null){
			showCart();
		} else {
			// getBoolean returns false when the key is absent.
			showSuccess = extras.getBoolean("showSuccess");
			if(!showSuccess){
				showCart();
			} else {
				showSuccess();
			}
		}
	}
	
	/**
	 * Validates and submits the form. An unchecked terms box shows an alert and stops. If no
	 * account is selected, or the selected one is not among the available ones, the account picker
	 * opens and nothing is submitted. Otherwise the fields are read, noBill is recomputed from
	 * country and forAbo, the values are saved and checkOutPrepare is called.
	 */
	public void reloadCheckout(){
		    if(!cgv.isChecked()) {
		    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    		alert.setTitle(R.string.alert_cgv);
	    		alert.setMessage(R.string.msg_cgv);
	            
	    		alert.setPositiveButton("OK", null);
	    		alert.show();
			   }else {
					FenvozoApp.instance.getLocalData().getAuthGmailAccount();
					String selectedAccount = FenvozoApp.instance.getLocalData().getAuthGmailAccount();
					    List<String> accounts = FenvozoApp.instance.getLocalData().getAvailableAccounts();
					    // Both a null selection and one that is no longer available send the user
					    // to pick an account.
					    if(selectedAccount == null || (!accounts.contains(selectedAccount))){
					    	ViewUtils.changeAccount(this,true);
					    }else{
							 final String email  = FenvozoApp.instance.getLocalData().getAuthGmailAccount();
						      ALog.d("checkout email "+email);
							       boolean male = false;
							       if(radioGroupSalutation.getCheckedRadioButtonId() ==  R.id.radio_mister) {
							    	 male = true;
							    		};
							         final String firstname = editFirstName.getText().toString();
							         final String lastname = editLastName.getText().toString();
							         String address = editAddress.getText().toString();
							         String zip = editZip.getText().toString();
							         String city = editCity.getText().toString();
							         // The country spinner position indexes COUNTRY_IDS directly,
							         // relying on the arrays being parallel.
							         country_id = COUNTRY_IDS[spinnerCountry.getSelectedItemPosition()];
							         String payment_option_id;
							         final String vaucher = vaucherCode.getText().toString();
							         // Bill payment is only offered for Switzerland (id 167)
							         if (!country_id.equals("167")) {
							        	noBill = true;
							        }
							         if(isForAbo){
							         		noBill = true;
							         }
							         // Example: Austria with payment position 1 gives noBill and
							         // id "4"; Switzerland outside a subscription at position 0
							         // gives "1".
							         if(noBill){
									        payment_option_id = PAYMENT_IDS_NOBILL[spinnerPayment.getSelectedItemPosition()];	
									 } else{
							        	 payment_option_id = PAYMENT_IDS[spinnerPayment.getSelectedItemPosition()];
							        }
							       
							        ptIdx = Integer.parseInt(payment_option_id);
							        ALog.d("=====> checkout clicked " +country_id);
							        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
							                  // commit writes synchronously before the request, so
							                  // the values stay saved even if the request fails,
							                  // and the success screen can read them.
							                  pref.edit()
							         .putBoolean(PREF_SALUTATION, male)
							         .putString(PREF_FIRSTNAME, firstname)
							         .putString(PREF_LASTNAME, lastname)
							         .putString(PREF_ADDRESS, address)
							         .putString(PREF_ZIP, zip)
							         .putString(PREF_CITY, city)
							         .putString(PREF_COUNTRY_ID, country_id)
							         .putString(PREF_PAYMENT_OPTION_ID, payment_option_id).commit();
							        
							        
									// The answer arrives in the callback. On voucher_status 2 the
									// form stays open with an alert; any other status moves on to
									// confirmation.
									Api.checkOutPrepare(this, ShoppingState.session,                  
							    			male,   firstname , lastname ,
							    			address,zip, city, country_id,
                                            email, payment_option_id,
							    			vaucher,
							   new ApiCallback<OrderPrepare>(){
		
		
									@Override
									public void onResult(OrderPrepare result) {
										if (result.voucher_status == 2) {
											AlertDialog.Builder alert = new AlertDialog.Builder(CheckoutActivity.this);
								    		alert.setTitle(getResources().getString(R.string.vaucher_title));
								    		alert.setMessage(R.string.voucher_error);
								            
								    		alert.setPositiveButton("OK", null);
								    		alert.show();
											
										}else {
											// Passes the subscription flag, the payment option id
											// and the country id, all taken from the values just
											// submitted.
											Intent intent = CheckoutConfirmActivity.createIntent(CheckoutActivity.this, result);
											intent.putExtra("forAbo", isForAbo);
								    		intent.putExtra("payment", ptIdx);
								    		intent.putExtra("pays", country_id);
								    		startActivity(intent);
										}
									}
									
									@Override
									public void onError(int code, String message) {
										// Shows a generic form error; the code and message from
										// the server are not displayed.
										Toast.makeText(CheckoutActivity.this, getResources().getString(R.string.error_form_checkout), 5).show();
									}
								} );
							}
				   }
		}
	               
	
	/**
	 * Has the public void method(View) signature that a layout onClick attribute requires, and
	 * delegates to reloadCheckout.
	 */
	public void onCheckoutClick(View view) {
	   reloadCheckout();
	}
}
