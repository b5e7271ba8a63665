// Stand-in for the missing host type com.luciad.util.ILcdDynamicFilter, written from this project's callers.
package com.luciad.util;

public interface ILcdDynamicFilter extends ILcdFilter {
}
