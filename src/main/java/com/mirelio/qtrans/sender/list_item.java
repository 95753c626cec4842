/*
 * Shows the activity_list_item layout as a plain activity with no logic of its own.
 */
package com.mirelio.qtrans.sender;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mirelio.qtrans.R;

public class list_item extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_item);


	}

}
