/*
 * Serializable site record whose sites field can hold further Site records, so sites can nest.
 */
package com.beltevan.yikouguo_m.pojo;

import java.io.Serializable;
import java.util.List;

public class Site implements Serializable {

    public String id;
    public String name;
    public String businesses;
    public int index;
    public int indexs;
    public List<Site> sites;
    public int nid;
}
