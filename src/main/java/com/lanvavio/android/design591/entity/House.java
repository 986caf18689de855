package com.lanvavio.android.design591.entity;

import java.io.Serializable;

/**
 * The house a user review is about.
 */
public class House implements Serializable {

	private static final long serialVersionUID = 1L;
}
