/*
 * Declares the callback that receives an activity's request code, result code and result Intent.
 */
package com.garrobex.hybridagentclient;

import android.content.Intent;

public interface ActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);

}
