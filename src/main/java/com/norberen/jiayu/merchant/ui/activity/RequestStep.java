/*
 * Orders the three cellphone rebinding requests: old code, new code, final submit.
 */
package com.norberen.jiayu.merchant.ui.activity;

enum RequestStep{
			First,Second,Third;
}
