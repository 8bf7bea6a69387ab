/*
 * Holds one entry row: an ID, a type (BM_TYPE_CASE or BM_TYPE_OTHER), a read-only flag, display
 * strings and ten case values that GetFieldVal and SetFieldVal address by index 0 to 9.
 * FillWithCaseStruAndTempl seeds those values from a CaseStru's field defaults and a TemplDescr,
 * while ParseStringDate turns text in the shared myDateFormat pattern into a Date.
 */
package com.evmenix.LibertyControl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BMModel
{
	static public final int BM_TYPE_CASE  = 0;
	static public final int BM_TYPE_OTHER = 1;
	
	/**
	 * Not final: changing it alters the pattern every later ParseStringDate call uses.
	 */
	static public String myDateFormat = "MM/dd/yyyy";

	public int nID;
	public int nBMType;
	public String sTime;
	public String sOffs;
	public String sCase;
	public String sOfficer;
	public String sSubject;
	public String sOccur;
	public String sInciDate;
	public String sCaseVal6;
	public String sCaseVal7;
	public String sCaseVal8;
	public String sCaseVal9;
	public String sCaseVal10;
	public String sNote;
	/**
	 * BMAdapter shows this text in the note view of a row, with sOffs and sTime beside it.
	 */
	public String sDispString;
	
	public boolean bReadOnly;

	
	public BMModel()
	{
		// A new entry has ID -1, case type, empty strings everywhere and is writable.
		this(-1, BM_TYPE_CASE);
	}

	public BMModel(int nID, int nType)
	{
		this(nID, nType, false, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
	}

	/**
	 * Arguments follow the field order except _sDay, which is stored in sOffs.
	 */
	public BMModel(int nID, int nType,
					  boolean bReadOnly, String _sDay, String _sTime, String _sCase,
					  String _sOfficer, String _sSubject, String _sOccur, String _sInciDate,
					  String _sCaseVal6, String _sCaseVal7, String _sCaseVal8, String _sCaseVal9, String _sCaseVal10, 
					  String _sNote, String _sDispString)
	{
		this.nID = nID;
		this.nBMType = nType;
		this.bReadOnly=  bReadOnly;
		sOffs = _sDay;
		sTime = _sTime;
		sCase = _sCase;
		sOfficer = _sOfficer;
		sSubject = _sSubject;
		sOccur = _sOccur;
		sInciDate = _sInciDate;
		sCaseVal6 = _sCaseVal6;
		sCaseVal7 = _sCaseVal7;
		sCaseVal8 = _sCaseVal8;
		sCaseVal9 = _sCaseVal9;
		sCaseVal10 = _sCaseVal10;
		sNote = _sNote;
		sDispString = _sDispString;
	}
	
	/**
	 * Copies every field one by one; the strings are shared, which is harmless since Java strings
	 * are immutable.
	 */
	public void CopyFrom(BMModel ref)
	{
		nID = ref.nID;
		nBMType = ref.nBMType;
		bReadOnly = ref.bReadOnly;
		sOffs = ref.sOffs;
		sTime = ref.sTime;
		sCase = ref.sCase;
		sOfficer = ref.sOfficer;
		sSubject = ref.sSubject;
		sOccur = ref.sOccur;
		sInciDate = ref.sInciDate;

		sCaseVal6 = ref.sCaseVal6;
		sCaseVal7 = ref.sCaseVal7;
		sCaseVal8 = ref.sCaseVal8;
		sCaseVal9 = ref.sCaseVal9;
		sCaseVal10 = ref.sCaseVal10;

		sNote = ref.sNote;
		sDispString = ref.sDispString;
	}
	
	/**
	 * Index 0 is sCase, 1 sOfficer, 2 sSubject, 3 sOccur, 4 sInciDate and 5 to 9 sCaseVal6 to
	 * sCaseVal10; any other index gives an empty string.
	 */
	public String GetFieldVal(int iFieldIdx)
	{
		if (iFieldIdx == 0)
			return sCase;
		else if (iFieldIdx == 1)
			return sOfficer;
		else if (iFieldIdx == 2)
			return sSubject;
		else if (iFieldIdx == 3)
			return sOccur;
		else if (iFieldIdx == 4)
			return sInciDate;
		else if (iFieldIdx == 5)
			return sCaseVal6;
		else if (iFieldIdx == 6)
			return sCaseVal7;
		else if (iFieldIdx == 7)
			return sCaseVal8;
		else if (iFieldIdx == 8)
			return sCaseVal9;
		else if (iFieldIdx == 9)
			return sCaseVal10;
		return "";
	}
	
	/**
	 * Uses the same index mapping as GetFieldVal; an index outside 0 to 9 changes nothing.
	 */
	public void SetFieldVal(int iFieldIdx, String sValue)
	{
		if (iFieldIdx == 0)
			sCase = sValue;
		else if (iFieldIdx == 1)
			sOfficer = sValue;
		else if (iFieldIdx == 2)
			sSubject = sValue;
		else if (iFieldIdx == 3)
			sOccur = sValue;
		else if (iFieldIdx == 4)
			sInciDate = sValue;
		else if (iFieldIdx == 5)
			sCaseVal6 = sValue;
		else if (iFieldIdx == 6)
			sCaseVal7 = sValue;
		else if (iFieldIdx == 7)
			sCaseVal8 = sValue;
		else if (iFieldIdx == 8)
			sCaseVal9 = sValue;
		else if (iFieldIdx == 9)
			sCaseVal10 = sValue;
	}
	
	/**
	 * Fills up to ten values from the first fields of _stru: each gets the field's sDefVal,
	 * replaced by _templ.m_sOff when iOffIdx equals its index and by _templ.m_sDep when iDepIdx
	 * does, the latter winning if both match. For example, with six fields, iOffIdx 1 and iDepIdx
	 * 3, sOfficer takes m_sOff, sOccur takes m_sDep, and sCaseVal7 through sCaseVal10 keep their
	 * old values; sNote always becomes sNotesDef.
	 */
	public void FillWithCaseStruAndTempl(CaseStru _stru, TemplDescr _templ)
	{
		int nFields = _stru.fields.size();
			if (nFields>0)
			{
				sCase = _stru.fields.get(0).sDefVal;
				if (_templ!=null && _stru.iOffIdx == 0) sCase = _templ.m_sOff;
				if (_templ!=null && _stru.iDepIdx == 0) sCase = _templ.m_sDep;
			}
			if (nFields>1)
			{
				sOfficer = _stru.fields.get(1).sDefVal;
				if (_templ!=null && _stru.iOffIdx == 1) sOfficer = _templ.m_sOff;
				if (_templ!=null && _stru.iDepIdx == 1) sOfficer = _templ.m_sDep;
			}
			if (nFields>2)
			{
				sSubject = _stru.fields.get(2).sDefVal;
				if (_templ!=null && _stru.iOffIdx == 2) sSubject = _templ.m_sOff;
				if (_templ!=null && _stru.iDepIdx == 2) sSubject = _templ.m_sDep;
			}
			if (nFields>3)
			{
				sOccur = _stru.fields.get(3).sDefVal;
				if (_templ!=null && _stru.iOffIdx == 3) sOccur = _templ.m_sOff;
				if (_templ!=null && _stru.iDepIdx == 3) sOccur = _templ.m_sDep;
			}
			if (nFields>4)
			{
				sInciDate = _stru.fields.get(4).sDefVal;
				if (_templ!=null && _stru.iOffIdx == 4) sInciDate = _templ.m_sOff;
				if (_templ!=null && _stru.iDepIdx == 4) sInciDate = _templ.m_sDep;
			}
			if (nFields>5)
			{
				sCaseVal6 = _stru.fields.get(5).sDefVal;
				if (_templ!=null && _stru.iOffIdx == 5) sCaseVal6 = _templ.m_sOff;
				if (_templ!=null && _stru.iDepIdx == 5) sCaseVal6 = _templ.m_sDep;
			}
			if (nFields>6)
			{
				sCaseVal7 = _stru.fields.get(6).sDefVal;
				if (_templ!=null && _stru.iOffIdx == 6) sCaseVal7 = _templ.m_sOff;
				if (_templ!=null && _stru.iDepIdx == 6) sCaseVal7 = _templ.m_sDep;
			}
			if (nFields>7)
			{
				sCaseVal8 = _stru.fields.get(7).sDefVal;
				if (_templ!=null && _stru.iOffIdx == 7) sCaseVal8 = _templ.m_sOff;
				if (_templ!=null && _stru.iDepIdx == 7) sCaseVal8 = _templ.m_sDep;
			}
			if (nFields>8)
			{
				sCaseVal9 = _stru.fields.get(8).sDefVal;
				if (_templ!=null && _stru.iOffIdx == 8) sCaseVal9 = _templ.m_sOff;
				if (_templ!=null && _stru.iDepIdx == 8) sCaseVal9 = _templ.m_sDep;
			}
			if (nFields>9)
			{
				sCaseVal10 = _stru.fields.get(9).sDefVal;
				if (_templ!=null && _stru.iOffIdx == 9) sCaseVal10 = _templ.m_sOff;
				if (_templ!=null && _stru.iDepIdx == 9) sCaseVal10 = _templ.m_sDep;
			}
		sNote = _stru.sNotesDef;
	}
	
	/**
	 * Parses with the default locale; any failure, including text that cannot be parsed with
	 * myDateFormat, returns null instead of throwing.
	 */
	public static Date ParseStringDate(String sDate)
	{
		Date date = null;
		try
		{
			DateFormat formatter = new SimpleDateFormat(myDateFormat, Locale.getDefault());
			date = formatter.parse(sDate);
		}
		catch (Exception e)
		{
			date = null;
		}
		return date;
	}
}
