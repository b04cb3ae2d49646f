/*
 * Stores FunctionArea objects as the keys of a Setting and finds one by id with a linear scan.
 */
package com.ixdaria.obs;

import com.ixdaria.afc.cpf.FunctionArea;
import com.ixdaria.afc.cxp.Setting;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

public class FunctionAreaSetting extends Setting {

  public FunctionAreaSetting() {

  }

  public FunctionAreaSetting(File pFile) {
    super(pFile);
  }

  public Collection getFunctionAreas() {
    return getKeys();
  }

  /**
   * Returns the first area whose id equals the name, or null; a null name throws.
   */
  public FunctionArea findFunctionArea(String pFunctionAreaName) {
    for (Iterator i = getFunctionAreas().iterator(); i.hasNext(); ) {
      FunctionArea l = (FunctionArea) i.next();
      if (pFunctionAreaName.equals(l.getId())) {
        return l;
      }
    }

    return null;
  }

}
