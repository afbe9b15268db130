/*
 * Serializable wrapper around a list of FileCenterBean that is null until assigned.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectBean implements Serializable{
    public ArrayList<FileCenterBean> selectList;
}
