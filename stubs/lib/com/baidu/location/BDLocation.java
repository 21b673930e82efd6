// Stand-in for Baidu Location (com.baidu.location), not served by Maven Central: a reported location's address
// (null when unknown).
package com.baidu.location;

public class BDLocation {
    public String country;
    public String province;
}
