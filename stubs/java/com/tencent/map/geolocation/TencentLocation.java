// Stand-in for the vendor's location SDK (not this project's code): a location fix.
package com.tencent.map.geolocation;

public interface TencentLocation {

    int ERROR_OK = 0;

    String getProvince();

    String getCity();
}
