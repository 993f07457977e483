package com.drametro.android.kone.model.user;

import java.io.Serializable;

/**
 * A user on the black list (Gson).
 */
public class BlackEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
