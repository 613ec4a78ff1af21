/*
 * Contact form with name, mail, subject and message fields. Two SearchFieldWatcher instances check
 * the mail and message fields on every edit and keep valideMail, msgExiste and the combined valide
 * flag current. envoyer hides the keyboard, refuses to send while valide is false, and otherwise
 * snapshots mail and message and calls envoyerWS. envoyerWS sends through WebService inside a
 * ProgressTraitment, then either shows a connection error or confirms and broadcasts a tab change
 * to index 0.
 */
package com.rendalin.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rendalin.util.ProgressTraitment;
import com.rendalin.webservice.WebService;
import com.rendalin.widget.MyToast;

import org.json.JSONObject;

public class App4mobActivity extends BaseVoitureActivity { 
	
	private EditText editSurname;
	private EditText editMail;
	private EditText editSujet;
	private EditText editMsg;
	private SearchFieldWatcher mailWatcher;
	private SearchFieldWatcher msgWatcher;
	private JSONObject jObject;
	private String mail ="";
	private String msg="";
	/**
	 * Starts false and changes only in afterTextChanged, so a mail or message field that was never
	 * edited keeps the form invalid.
	 */
	private boolean valide = false;	
	private boolean valideMail = false;
	private boolean msgExiste = false;
	/**
	 * Written by onLoadStarted and read by onLoadFinished; null marks a failed send.
	 */
	private String json = null ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_app4mob);
	   	RendaLinActivity.sendAndSaveViewAnalytics("/Android: Contact DevStudio");
		initViews();
		setViews();
	}
	
	private void initViews(){
		editSurname = (EditText) findViewById(R.id.editSurname);
		editMail = (EditText) findViewById(R.id.editMail);
		editSujet = (EditText) findViewById(R.id.editSujet);
		editMsg = (EditText) findViewById(R.id.editMsg);
	}
	
	
	private void setViews(){

		mailWatcher = new SearchFieldWatcher(R.id.editMail);
		msgWatcher = new SearchFieldWatcher(R.id.editMsg);
		
		editMail.addTextChangedListener(mailWatcher);
		editMsg.addTextChangedListener(msgWatcher);	
	}
	
	public void envoyer(View v){
		
		final InputMethodManager imm =  
				(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editMail.getWindowToken(), 0); 
		imm.hideSoftInputFromWindow(editMsg.getWindowToken(), 0); 
		imm.hideSoftInputFromWindow(editSujet.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editSurname.getWindowToken(), 0); 
		
		// Validity comes from the last edit of each field, not from re-checking the text at this
		// point.
		if(!valide)
		{	
			
			new MyToast(App4mobActivity.this, "Les champs \"Mail\" et \"Message\" sont obligatoires."
					, Toast.LENGTH_SHORT);
		}
		else{

			mail = editMail.getText().toString();
			msg = editMsg.getText().toString();
			envoyerWS();
		}		
		
	}
	
	private void envoyerWS(){
		ProgressTraitment prog = new ProgressTraitment(this) {
			

			@Override
			public void onLoadStarted() {
				try{
					WebService ws = new WebService(App4mobActivity.this);
					// Surname and subject are read straight from the views here, while mail and
					// msg come from the snapshot taken in envoyer; any exception is turned into a
					// null result.
					json= ws.wSSend(editSurname.getText().toString(), mail, editSujet.getText().toString(), msg);
				}catch(Exception e){
					json = null;
					e.printStackTrace();
					}	
				}
			@Override
			public void onLoadFinished() {
				// Only a null result is reported as an error; any non-null response is reported as
				// sent.
				if (json == null) {
				    // error connecting to WS
					new MyToast(App4mobActivity.this, "Erreur de connexion !!"
							, Toast.LENGTH_SHORT);
				}
				else {
			
				    try{

						new MyToast(App4mobActivity.this, "Votre email a bien été envoyé."
								, Toast.LENGTH_SHORT);
						// Broadcasts ACTION_CHANGE_TAB with CURRENT_TAB_INDEX 0; this activity is
						// not finished here.
						Intent intentAccueil = new Intent(RendaLinActivity.ACTION_CHANGE_TAB);
						intentAccueil.putExtra(RendaLinActivity.CURRENT_TAB_INDEX, 0);
						sendBroadcast(intentAccueil);				
					    }catch(Exception e){ 	
					    	e.printStackTrace(); 
					    	
					    }

				}
			}
		};
		prog.DoTraitemnt(getString(R.string.loading),"");

	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		final InputMethodManager imm =  
				(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editMail.getWindowToken(), 0); 
		imm.hideSoftInputFromWindow(editMsg.getWindowToken(), 0); 
		imm.hideSoftInputFromWindow(editSujet.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editSurname.getWindowToken(), 0); 
	}
	
	@Override
	protected void onResume() {
        super.onResume();
    	RendaLinActivity.sendAndSaveViewAnalytics("/Android: Contact DevStudio");		 
	}
	
	
	private class SearchFieldWatcher implements TextWatcher
	{
		/**
		 * View id of the watched field, used as the switch selector in afterTextChanged.
		 */
		int res;
		
		public SearchFieldWatcher(int res)
		{
			this.res = res;
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			switch(res)
			{
			   
			        		   
	            case R.id.editMail:
	            	
	               String sEmail = editMail.getText().toString();
	               if(sEmail.length() < 6 || ! (sEmail.contains("@") && sEmail.contains(".")) )
	               {    
	            	   valideMail = false;
	            	   editMail.setTextColor(Color.RED);
	            	   editMail.setError("S'il vous plaît entrer une adresse email valide.");
	            	   
	                }
	               else
	               {
	            	   valideMail = true;
	            	   editMail.setTextColor(Color.BLACK);
	               } break;
	            case R.id.editMsg:
	            	
	            	// An empty message sets the error and clears msgExiste; any non-empty text
	            	// sets it.
	            	if (editMsg.getText().toString().length() == 0) {
	            		msgExiste = false;
						editMsg.setError("S'il vous plaît entrez votre message.");
					    
					} else{msgExiste = true;} break;
	              
	        }
	        
	        // Recomputed after each edit of either field, combining that field's fresh result with
	        // the other field's last known state.
	        valide = valideMail&&msgExiste;  
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		
	}

}
