/*
 * Reads the country lists found under "collection". Only the first element is used, and its
 * "senderCountries" and "recipientCountries" arrays become lists of ACountryIndicator. totalPages
 * and currentPage are not filled by this constructor.
 */
package com.torravan.common.model;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACountryTamplate extends JsonObj {
	
	public String totalPages;
	public String currentPage;
	public ArrayList<ACountryIndicator> recipientCountries;
	public ArrayList<ACountryIndicator> senderCountries;
	
	public ACountryTamplate (JSONObject map) {
		super(map);
		if (isEmpty == false) {
			JSONArray collectionArr = AJSONObject.optJSONArray(map, "collection");
			// Both lists are created before any parsing, so they are non-null whenever the map is
			// not empty, even if "collection" is missing or has no elements.
			senderCountries	= new ArrayList<ACountryIndicator>();
			recipientCountries	= new ArrayList<ACountryIndicator>();

			if(collectionArr != null){
				if(collectionArr.length() > 0)
				{
					try
					{
						// A non-object element or a missing "recipientCountries" throws, and the exception is
						// caught below. Entries added before the failure stay, e.g. senders
						// survive a missing "recipientCountries".
						JSONObject countriesObj = (JSONObject) collectionArr.get(0);
						Log.z("collectionArr "+countriesObj);

						if(countriesObj!=null)
						{
							JSONArray senderCountriesJsonArray = countriesObj.optJSONArray("senderCountries");
							// The loop condition also checks for a missing sender array, which
							// leaves the sender list empty.
							for (int i=0;senderCountriesJsonArray != null && i<senderCountriesJsonArray.length();i++) {
								senderCountries.add(new ACountryIndicator(senderCountriesJsonArray.optJSONObject(i)));
							}
							
							JSONArray recipientCountriesJsonArray = countriesObj.optJSONArray("recipientCountries");
							for (int i=0;i<recipientCountriesJsonArray.length();i++) {
								recipientCountries.add(new ACountryIndicator(recipientCountriesJsonArray.optJSONObject(i)));
							}
						}
					}
					catch(Exception e)
					{
						
						Log.z("Exception in ACountryTamplate "+e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}		
	}
}
