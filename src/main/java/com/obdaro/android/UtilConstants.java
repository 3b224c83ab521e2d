package com.obdaro.android;

class UtilConstants {
	//////////////// OTHER//////////////////////////////////
	//contains important information about the client's phone /
	//so that web service requests can send this information  off when needed
	////////////////////////////////////////////////////////

	static final String PHONE_TYPE_ANDROID = "1";
	/**
	 * The phone id uses this same name in both long and short modes.
	 */
	static final String WS_PARAM_PHONE_ID = "phoneId";
	
	//Long param versions
	static final String WS_PARAM_PHONE_TYPE = "phoneType";
	static final String WS_PARAM_PHONE_VERSION = "phoneVersion";
	static final String WS_PARAM_PHONE_DESCRIPTION = "phoneDesc";
	
	//short param versions
	static final String WS_SHORT_PARAM_PHONE_TYPE = "p_type";
	static final String WS_SHORT_PARAM_PHONE_VERSION = "p_os";
	static final String WS_SHORT_PARAM_PHONE_DESCRIPTION = "p_descr";
}
