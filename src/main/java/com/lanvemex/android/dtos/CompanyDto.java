/*
 * Holds one company's fields and moves them between JSON and Java. Both constructors fill the
 * fields through assignData, which accepts two spellings for the id and the unique-name keys.
 * toString writes the fields back under the first spelling of each key, so its output can be
 * passed to the String constructor again. The class implements Serializable, so instances can also
 * be written with Java serialization.
 */
package com.lanvemex.android.dtos;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDto implements Serializable
{
	private String company_id;
	private String company_name;
	private String company_email;
	private String company_uniname;
	private String comp_type;
	private String comp_prv;
	private String authkey;

	/**
	 * The object must be non-null, because assignData calls has on it straight away.
	 */
	public CompanyDto(JSONObject resultjsonObject) {
		assignData(resultjsonObject);
	}

	/**
	 * A null or empty string, or text that does not parse, leaves every field null because
	 * assignData is never reached.
	 */
	public CompanyDto(String json){
		if(json != null && json.length() > 0) {
			try {
				assignData(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void assignData(JSONObject resultjsonObject)
	{
		if(resultjsonObject.has("company_id")) {
			company_id = resultjsonObject.optString("company_id");
		}
		// "id" is checked after "company_id", so it wins when both are present, e.g.
		// {"company_id":"5","id":"7"} gives 7; "uniname" likewise overrides "company_uniname".
		if(resultjsonObject.has("id")) {
			company_id = resultjsonObject.optString("id");
		}

		// optString returns "" for a missing key, so these fields become empty strings, while
		// company_id and company_uniname stay null when neither of their keys is present.
		company_name = resultjsonObject.optString("company_name");
		company_email= resultjsonObject.optString("company_email");

		if(resultjsonObject.has("company_uniname")) {
			company_uniname = resultjsonObject.optString("company_uniname");
		}
		if(resultjsonObject.has("uniname")) {
			company_uniname = resultjsonObject.optString("uniname");
		}

		comp_type= resultjsonObject.optString("comp_type");
		comp_prv= resultjsonObject.optString("comp_prv");
		authkey = resultjsonObject.optString("authkey");
	}

	public String getCompPrv(){
		return comp_prv;
	}


	public void setComp_prv(String comp_prv) {
		this.comp_prv = comp_prv;
	}

	public String getCompanyId(){return company_id;}
	public void setCompany_id(String company_id)
    {
        this.company_id = company_id;
    }

	public String getCompanyName(){
		return company_name;
	}
	public void setCompany_name(String company_name)
	{
		this.company_name = company_name;
	}
	
	public String getCompanyEmail(){
		return company_email;
	}
	public void setCompany_email(String company_email)
	{
		this.company_email = company_email;
	}
	
	public String getCompanyUniname(){
		return company_uniname;
	}
	public void setCompany_uniname(String company_uniname)
	{
		this.company_uniname = company_uniname;
	}
	
	public String getCompType(){
		return comp_type;
	}
	public void setComp_type(String comp_type)
	{
		this.comp_type = comp_type;
	}
	public String getAuthkey(){return authkey;}


    public void setAuthkey(String auth_key){
	    this.authkey = auth_key;
    }

    /**
     * Android's JSONObject.put drops a key whose value is null, so null fields are left out; read
     * back, a missing name becomes "" but a missing id stays null. On a JSONException it falls
     * back to Object's class-and-hash string.
     */
    @Override
    public String toString() {

	    JSONObject jsonEncoded = new JSONObject();
		try {
			jsonEncoded.put("company_id",company_id);
			jsonEncoded.put("company_name",company_name);
			jsonEncoded.put("company_email",company_email);
			jsonEncoded.put("company_uniname",company_uniname);
			jsonEncoded.put("comp_type",comp_type);
			jsonEncoded.put("comp_prv",comp_prv);
			jsonEncoded.put("authkey",authkey);
		} catch (JSONException e) {
			return super.toString();
		}
		return jsonEncoded.toString();
	}
}
