/*
 * Hands AIR a new PayContext for every context request; initialize and dispose do nothing.
 */
package com.dalrolio.pay;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PayExtension implements FREExtension{

	@Override
	public FREContext createContext(String extId) {
		return new PayContext();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}

}
