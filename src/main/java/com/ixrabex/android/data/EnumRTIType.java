/*
 * Lists the kinds of RTI request, each with a stable integer code, turns codes back into
 * constants, and picks a localised display label from the app's string resources. Codes run from
 * -1 to 14, and getNumVal returns, and getEnum accepts, that code rather than the ordinal.
 */
package com.ixrabex.android.data;

import android.content.Context;

import com.ixrabex.android.AppController;
import com.ixrabex.android.R;

public enum EnumRTIType {
	NONE(-1), 
	PASSPORT_DELAY(0), 
	INCOME_TAX(1), 
	ANSWER_COPY(2), 
	MARKSHEET_VERIFICATION(3), 
	FIR_STATUS(4), 
	OCCUPANCY_CERTIFICATE(5), 
	EPF_STATUS(6), 
	PERNSION_APPLICATION(7), 
	OTHER_RTI(8), 
	MP_FUND(9),
	MLA_FUND(10),
	GRAM_PANCHAYAT(11),
	FUND_UTILIZATION(12),
	TENDER_DETAILS(13),
	ROAD_WORK(14);
	
	private int numVal;
	
	EnumRTIType(int numVal) {
		this.numVal = numVal;
	}

	public int getNumVal() {
		return numVal;
	}

	/**
	 * Reverse of getNumVal. Code 8 has no case of its own, so it falls through to OTHER_RTI, like
	 * any code outside -1 to 14.
	 */
	public static EnumRTIType getEnum(int value){
		switch (value){
			case -1: 
				return NONE;
			case 0: 
				return PASSPORT_DELAY;
			case 1: 
				return INCOME_TAX;
			case 2: 
				return ANSWER_COPY;
			case 3: 
				return MARKSHEET_VERIFICATION;
			case 4: 
				return FIR_STATUS;
			case 5: 
				return OCCUPANCY_CERTIFICATE;
			case 6: 
				return EPF_STATUS;
			case 7: 
				return PERNSION_APPLICATION;
			case 9: 
				return MP_FUND;
			case 10: 
				return MLA_FUND;
			case 11: 
				return GRAM_PANCHAYAT;
			case 12: 
				return FUND_UTILIZATION;
			case 13:
				return TENDER_DETAILS;
			case 14:
				return ROAD_WORK;
		}
		return OTHER_RTI;
	}

	/**
	 * Resolves the label through the application Context from AppController, so that instance must
	 * be available. null, NONE and OTHER_RTI all share the other_rti label, and the final return
	 * covers any constant the switch does not name.
	 */
	public static String getDisplayString( EnumRTIType enumRTIType ){
		Context context = AppController.getInstance().getApplicationContext();
		if ( enumRTIType == null ){
			return context.getString(R.string.other_rti);
		}
		switch ( enumRTIType ){
			case NONE: 
				return context.getString(R.string.other_rti);
			case PASSPORT_DELAY: 
				return context.getString(R.string.passport_delay);
			case INCOME_TAX: 
				return context.getString(R.string.income_tax);
			case ANSWER_COPY: 
				return context.getString(R.string.answer_copy);
			case MARKSHEET_VERIFICATION: 
				return context.getString(R.string.marks_sheet_verification);
			case FIR_STATUS: 
				return context.getString(R.string.fir_status);
			case OCCUPANCY_CERTIFICATE: 
				return context.getString(R.string.occupancy_certificate);
			case EPF_STATUS: 
				return context.getString(R.string.epf_status);
			case PERNSION_APPLICATION: 
				return context.getString(R.string.pension_application);
			case OTHER_RTI: 
				return context.getString(R.string.other_rti);
			case MP_FUND: 
				return context.getString(R.string.mp_fund);
			case MLA_FUND: 
				return context.getString(R.string.mla_fund);
			case GRAM_PANCHAYAT: 
				return context.getString(R.string.gram_panchayat);
			case FUND_UTILIZATION: 
				return context.getString(R.string.fund_utilization);
			case TENDER_DETAILS:
				return context.getString(R.string.tender_details);
			case ROAD_WORK:
				return context.getString(R.string.road_work);

		}
		return context.getString(R.string.other_rti);
	}
}
