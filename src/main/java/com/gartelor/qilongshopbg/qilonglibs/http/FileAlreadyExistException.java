/*
 * Checked exception that carries only a message string.
 */
package com.gartelor.qilongshopbg.qilonglibs.http;

public class FileAlreadyExistException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String msg) {
		super(msg);
	}
}
