// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which only the AIR runtime provides.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
