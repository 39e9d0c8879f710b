/*
 * Read-only view of one academic term built on ModelBase. The begin and end dates are read as
 * longs through getDate, and the rest are strings. Several aliases return the term number,
 * description or career under other names.
 */
package com.school.model;

import java.util.Hashtable;

public class Term extends ModelBase {

  public Term(Hashtable data) {
    super(data);
  }

  public String getTermNo() {
    return getString("TermNo");
  }

  public String getTermDescr() {

    return getString("TermDescr");
  }

  public String getAcadCareer() {

    return getString("AcadCareer");
  }

  public long getTermBeginDate() {

    // The date conversion to a long is done by getDate in DataObject.
    return getDate("TermBeginDate");
  }

  public long getTermEndDate() {

    return getDate("TermEndDate");
  }

    /**
     * getTermCode and getDefaultTermId both return the "TermNo" value.
     */
    public String getTermCode() {
        return getTermNo();
    }

    public String getDefaultTermId() {
        return getTermNo();
    }

    public String getName() {
        return getTermDescr();
    }

    /**
     * getCareer, getCareerCode and getDefaultAcadCareer all return "AcadCareer".
     */
    public String getCareer() {
        return getAcadCareer();
    }

    public String getCareerCode() {
        return getAcadCareer();
    }

    public String getDefaultAcadCareer() {
        return getAcadCareer();
    }
}
