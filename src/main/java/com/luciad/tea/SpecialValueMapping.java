package com.luciad.tea;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Maps "no data" values, boxed as Double keys, to interpretation objects.
 */
class SpecialValueMapping {
  private Map specialValueMap;

  public SpecialValueMapping() {
    // Starts out with an empty mapping, so isSpecialValue returns false for every value until a
    // map is set.
    specialValueMap = Collections.unmodifiableMap(new HashMap());
  }

  /**
   * Returns an unmodifiable view of the mapping of specified special values to their interpretations.
   * Changes to this mapping of special values should be set with the
   * <code>setSpecialValueMapping</code> method.
   * @return an unmodifiable view of the mapping of specified special values to their interpretations.
   */
  public Map getSpecialValueMappingAsMap() {
    return specialValueMap;
  }

  /**
   * Sets the mapping from specified special "no data" values, to an implementation specific
   * interpretation.
   * @param aSpecialValueMap a mapping of special "no data" values to their interpretations.
   */
  public void setSpecialValueMapping(Map aSpecialValueMap) {
    // Only a read-only view of the caller's map is kept, so later changes the caller makes to that
    // map show through.
    specialValueMap = Collections.unmodifiableMap(aSpecialValueMap);
  }

  /**
   * Checks if the specified value is included as a special value in the mapping
   * as set by <code>setSpecialValueMapping</code>.
   * @param aValue the value for which to check if it is a special value.
   * @return true if the value specified is a special value; false otherwise.
   */
  public boolean isSpecialValue(double aValue) {
    // Keys are boxed as Double; Double.equals treats NaN as equal to itself but 0.0 and -0.0 as
    // different.
    return specialValueMap.containsKey(new Double(aValue));
  }

  /**
   * Returns the special value corresponding to the specified interpretation.
   * @param aInterpretation the interpretation of the special value.
   * @return the special value corresponding to the specified interpretation.
   */
  public double getSpecialValue(Object aInterpretation) {
    for (Iterator it = specialValueMap.keySet().iterator(); it.hasNext();) {
      Object value_object = it.next();
      Object interpretation = specialValueMap.get(value_object);

      // Matching uses identity, not equals, so an equal but distinct interpretation object is not
      // found. When several values share one interpretation, whichever the iteration meets first
      // is returned.
      if (interpretation == aInterpretation) {
        return ((Number) value_object).doubleValue();
      }
    }
    // An unmatched interpretation is an error rather than a default value.
    throw new IllegalArgumentException("Unknown interpretation.");
  }

  /**
   * Returns the interpretation set for the specified special value.
   * @param aSpecialValue the special value for which to return the interpretation.
   * @return the interpretation set for the specified special value.
   */
  public Object getInterpretation(double aSpecialValue) {
    if (!isSpecialValue(aSpecialValue)) {
      throw new IllegalArgumentException("An interpretation can only be returned for special values.");
    }
    return specialValueMap.get(new Double(aSpecialValue));
  }

  /**
   * Returns the collection of distinct interpretations set using the specified special values.
   * @return the collection of distinct interpretations set using the specified special values.
   */
  public Set getInterpretations() {
    // Values that share an interpretation contribute it only once.
    Set interpretations = new HashSet();
    for (Iterator it = specialValueMap.keySet().iterator(); it.hasNext();) {
      interpretations.add(specialValueMap.get(it.next()));
    }
    return interpretations;
  }
}
