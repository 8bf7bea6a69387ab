/*
 * Describes the layout of up to ten case fields, each slot holding a display name, a value and a
 * CaseStru field type, plus m_iUsedFields for how many are in use. The constructor sets default
 * names with text type and five used fields, CopyFrom duplicates another descriptor, and
 * CopyFromCaseStru takes names and types from a CaseStru's field list by position.
 */
package com.evmenix.LibertyControl;

public class CaseDescr
{
	/**
	 * Defaults to 5, covering the named slots F0 to F4; CopyFromCaseStru sets it to the CaseStru
	 * field count.
	 */
	public	 int    m_iUsedFields;

	public   String m_sCaseName;   // name of field with case no, Username, case ID, FName etc
	public   String m_sCaseVal;
	/**
	 * Holds a CaseStru field-type constant, such as CASEFT_TXT.
	 */
	public   int    m_iCaseType;

	public   String m_sOfficerName;
	public   String m_sOfficerVal;
	public   int    m_iOfficerType;
	
	public   String m_sSubjName;   
	public   String m_sSubjVal;
	public   int    m_iSubjType;
	
	public   String m_sDepartName; 
	public   String m_sDepartVal;
	public   int    m_iDepartType;
	
	public   String m_sInciName;   
	public   String m_sInciVal;
	public   int    m_iInciType;

	/**
	 * Slots F6 to F10 sit at positions 5 to 9 in CopyFromCaseStru, one below their number, so F6
	 * is position 5.
	 */
	public   String m_sF6Name;
	public   String m_sF6Val;
	public   int    m_iF6Type;

	public   String m_sF7Name;
	public   String m_sF7Val;
	public   int    m_iF7Type;

	public   String m_sF8Name;
	public   String m_sF8Val;
	public   int    m_iF8Type;

	public   String m_sF9Name;
	public   String m_sF9Val;
	public   int    m_iF9Type;

	public   String m_sF10Name;
	public   String m_sF10Val;
	public   int    m_iF10Type;
	
	public CaseDescr()
	{
		// Every slot starts with an empty value and text type, but only the first five count as
		// used.
		m_iUsedFields = 5;
		
		m_sCaseName = "Case No.";           // F0
		m_sCaseVal = "";
		m_iCaseType = CaseStru.CASEFT_TXT;                    
			
		m_sOfficerName = "Officer";         // F1
		m_sOfficerVal = "";
		m_iOfficerType = CaseStru.CASEFT_TXT;
		
		m_sSubjName = "Subject Name";       // F2 
		m_sSubjVal = "";
		m_iSubjType = CaseStru.CASEFT_TXT;
		
		m_sDepartName = "Department" ;      // F3
		m_sDepartVal = "";
		m_iDepartType = CaseStru.CASEFT_TXT;
		
		m_sInciName = "Incident Date" ;     // F4
		m_sInciVal = "";
		m_iInciType = CaseStru.CASEFT_TXT ;

		m_sF6Name = "Field 6";
		m_sF6Val = "";                    
		m_iF6Type = CaseStru.CASEFT_TXT ;

		m_sF7Name = "Field 7";
		m_sF7Val = "";                    
		m_iF7Type = CaseStru.CASEFT_TXT ;

		m_sF8Name = "Field 8";
		m_sF8Val = "";                    
		m_iF8Type = CaseStru.CASEFT_TXT ;

		m_sF9Name = "Field 9";
		m_sF9Val = "";                    
		m_iF9Type = CaseStru.CASEFT_TXT ;

		m_sF10Name = "Field 10";
		m_sF10Val = "";                    
		m_iF10Type = CaseStru.CASEFT_TXT ;
	}
	
	/**
	 * @param cd  is CaseDescr to copy fields values from
	 */
	public final void CopyFrom(CaseDescr cd)
	{
		// Copies names, values and types of all ten slots plus the used count, so the two objects
		// describe the same layout.
		m_iUsedFields = cd.m_iUsedFields;
		m_sCaseName = cd.m_sCaseName;
		m_sCaseVal = cd.m_sCaseVal;
		m_iCaseType = cd.m_iCaseType;
	
		m_sOfficerName = cd.m_sOfficerName;         // F1
		m_sOfficerVal = cd.m_sOfficerVal;
		m_iOfficerType = cd.m_iOfficerType;

		m_sSubjName = cd.m_sSubjName;
		m_sSubjVal = cd.m_sSubjVal;
		m_iSubjType = cd.m_iSubjType;
		
		m_sDepartName = cd.m_sDepartName;
		m_sDepartVal = cd.m_sDepartVal;
		m_iDepartType = cd.m_iDepartType;
		
		m_sInciName = cd.m_sInciName;
		m_sInciVal = cd.m_sInciVal;
		m_iInciType = cd.m_iInciType;


		m_sF6Name = cd.m_sF6Name;
		m_sF6Val = cd.m_sF6Val;
		m_iF6Type = cd.m_iF6Type;

		m_sF7Name = cd.m_sF7Name;
		m_sF7Val = cd.m_sF7Val;
		m_iF7Type = cd.m_iF7Type;

		m_sF8Name = cd.m_sF8Name;
		m_sF8Val = cd.m_sF8Val;
		m_iF8Type = cd.m_iF8Type;

		m_sF9Name = cd.m_sF9Name;
		m_sF9Val = cd.m_sF9Val;
		m_iF9Type = cd.m_iF9Type;

		m_sF10Name = cd.m_sF10Name;
		m_sF10Val = cd.m_sF10Val;
		m_iF10Type = cd.m_iF10Type;

	}

	/**
	 * Walks cs.fields in order and copies each field's sFieldName and iFieldT into the slot at
	 * that position; the value strings keep whatever they held, and slots beyond the list's size
	 * keep their old names and types. A three-field list, for example, sets the case, officer and
	 * subject slots and makes m_iUsedFields 3.
	 */
	public void CopyFromCaseStru(CaseStru cs)
	{
		m_iUsedFields = cs.fields.size();
		for (int iF=0; iF<m_iUsedFields; iF++)
		{
			CaseStru.CaseField f = cs.fields.get(iF);
			switch (iF)
			{
			case 0: m_sCaseName    = f.sFieldName; m_iCaseType    = f.iFieldT;      break;
			case 1: m_sOfficerName = f.sFieldName; m_iOfficerType = f.iFieldT;      break;
			case 2: m_sSubjName    = f.sFieldName; m_iSubjType    = f.iFieldT;      break;
			case 3: m_sDepartName  = f.sFieldName; m_iDepartType  = f.iFieldT;      break;
			case 4: m_sInciName    = f.sFieldName; m_iInciType    = f.iFieldT;      break;
			case 5: m_sF6Name      = f.sFieldName; m_iF6Type      = f.iFieldT;      break; 
			case 6: m_sF7Name      = f.sFieldName; m_iF7Type      = f.iFieldT;      break;
			case 7: m_sF8Name      = f.sFieldName; m_iF8Type      = f.iFieldT;      break;
			case 8: m_sF9Name      = f.sFieldName; m_iF9Type      = f.iFieldT;      break;
			case 9: m_sF10Name     = f.sFieldName; m_iF10Type     = f.iFieldT;      break;
			case 10: m_sF10Name     = f.sFieldName; m_iF10Type      = f.iFieldT;      break;
			default: break;
			}
		}
	}
}
