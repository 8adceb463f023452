/*
 * Shows a two-button alert dialog built from four string arguments: title text, positive label,
 * negative label and a code. When the user presses a button, a status event is sent with the
 * dialog code as its code and POSITIVE or NEGATIVE as its level. The call returns null at once,
 * and the answer arrives later through NativeExtension's stored context.
 */
package com.dalrolio.uid.function;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalrolio.uid.NativeExtension;

public class ShowAlertDialogFun implements FREFunction {

	/**
	 * The latest call's code. Each dialog's click listeners use the code of the call that showed it.
	 */
	private String strDialogCode = null;
	
	@Override
	public FREObject call(FREContext context, final FREObject[] args) 
	{
		try
		{
			final String strMsg = args[0].getAsString();
			final String btnOK = args[1].getAsString();
			final String btnCancel = args[2].getAsString();
			strDialogCode = args[3].getAsString();			
			final String dialogCode = strDialogCode;

			AlertDialog dlg = new AlertDialog.Builder(context.getActivity()).create();
			dlg.setIcon(context.getResourceId("drawable.icon"));
			dlg.setTitle(strMsg);

			dlg.setButton(DialogInterface.BUTTON_POSITIVE, btnOK, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					NativeExtension.dispatchStatusEventAsync(dialogCode, "POSITIVE");
				}
			});

			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, btnCancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					NativeExtension.dispatchStatusEventAsync(dialogCode, "NEGATIVE");
				}
			});
			
			// Dismissing the dialog without pressing a button, for example with the back key,
			// sends no event.
			dlg.show();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
