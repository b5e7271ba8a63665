// Stand-in for the missing host type com.luciad.text.TLcdAltitudeFormat, written from this project's callers.
// Formats an altitude given in metres (a Number) in its unit, rounded to whole units, e.g. "123 m".
package com.luciad.text;

import com.luciad.util.ILcdFormatter;
import com.luciad.util.TLcdAltitudeUnit;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class TLcdAltitudeFormat extends Format implements ILcdFormatter {

  private final TLcdAltitudeUnit fUnit;

  public TLcdAltitudeFormat(TLcdAltitudeUnit aUnit) {
    fUnit = aUnit;
  }

  @Override
  public StringBuffer format(Object aObject, StringBuffer aResult, FieldPosition aFieldPosition) {
    double value = fUnit.convertFromStandard(((Number) aObject).doubleValue());
    return aResult.append(Math.round(value)).append(' ').append(fUnit.getUnitSymbol());
  }

  @Override
  public Object parseObject(String aSource, ParsePosition aPosition) {
    String text = aSource.substring(aPosition.getIndex()).trim();
    String symbol = fUnit.getUnitSymbol();
    if (text.endsWith(symbol)) {
      text = text.substring(0, text.length() - symbol.length()).trim();
    }
    try {
      double value = fUnit.convertToStandard(Double.parseDouble(text));
      aPosition.setIndex(aSource.length());
      return value;
    } catch (NumberFormatException e) {
      aPosition.setErrorIndex(aPosition.getIndex());
      return null;
    }
  }
}
