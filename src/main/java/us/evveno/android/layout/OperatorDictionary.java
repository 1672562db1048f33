/*
 * Loads operator attributes from an XML resource and answers lookups by operator text and form.
 * The constructor pulls through the parser once, turning each Attributes tag into an entry, and
 * logs how many it read; a parse or read error ends loading early and keeps whatever was stored by
 * then. Entries are kept per operator in an array with one slot per form. lookup falls back across
 * forms and then to a default, and returns what copy() gives rather than the stored entry.
 */
package us.evveno.android.layout;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OperatorDictionary {
	
	protected OperatorAttributes defaultOperator;
	/**
	 * Each array has three slots indexed by form ordinal; a slot stays null when the XML gives no
	 * entry for that form.
	 */
	protected Map<String, OperatorAttributes[]> operators = new HashMap<String, OperatorAttributes[]>();
	
	public OperatorDictionary(Resources res, XmlResourceParser xpp) {
		defaultOperator = new OperatorAttributes();
		
		int ops = 0;
		try {
	        int eventType;
	        while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
	            if (eventType == XmlPullParser.START_TAG) {
	            	String name = xpp.getName();
	            	if ("Attributes".equals(name)) {
	            		readAttributes(res, xpp);	            		
	            		ops++;
	            	}	
	            }
	        }
		} catch (XmlPullParserException e) {
			Log.e("MDictionary", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("MDictionary", e.getMessage(), e);
		}
		Log.i("MDictionary", "Loaded " + ops + " ops");
	}

	private void readAttributes(Resources res, XmlResourceParser xpp) {
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(xpp), 
				MathAttributes.Dictionary_Attributes);
		
		String op = a.getString(MathAttributes.Dictionary_Attributes_op);
		// The form attribute is read as an index into OperatorForm's values, in declaration order.
		OperatorForm form = OperatorForm.values()[
		    a.getInt(MathAttributes.Dictionary_Attributes_form, -1)];

		OperatorAttributes operatorAttributes = new OperatorAttributes(a);
		OperatorAttributes[] forms = operators.get(op);
		if (forms == null) {
			forms = new OperatorAttributes[3];
			operators.put(op, forms);
		}
		// A second entry for the same operator and form overwrites the first.
		forms[form.ordinal()] = operatorAttributes;

		// Recycled only after the OperatorAttributes constructor has read its values.
		a.recycle();
	}
	
	public OperatorAttributes lookup(String op, OperatorForm form) {
		OperatorAttributes[] forms = operators.get(op);
		OperatorAttributes attributes;
		if (forms == null) {
			attributes = (OperatorAttributes) defaultOperator.copy();
		} else {
			attributes = forms[form.ordinal()];
			if (attributes == null) {
				// A form with no entry borrows another in the order Infix, Postfix, Prefix; the
				// default is used only when all three slots are empty.
				attributes = forms[OperatorForm.Infix.ordinal()]; // Infix				
				if (attributes == null) {
					attributes = forms[OperatorForm.Postfix.ordinal()]; // Postfix				
					if (attributes == null) {
						attributes = forms[OperatorForm.Prefix.ordinal()]; // Prefix
					}
				}
			}
			if (attributes == null) {
				attributes = defaultOperator;
			}
			// Known and unknown operators alike are returned through copy() rather than as the
			// stored object.
			attributes = (OperatorAttributes) attributes.copy();
		}
		return attributes;
	}
}
