package com.tortatix.lib.base.widget.selectorview;

import com.tortatix.lib.base.widget.selectorview.model.City;
import com.tortatix.lib.base.widget.selectorview.model.Province;

import java.util.List;

/**
 * Supplies the AddressSelector's choices, level by level; it may answer later (after a load).
 */
public interface AddressProvider {

    void provideProvinces(AddressReceiver<Province> addressReceiver);

    void provideCitiesWith(int provinceId, AddressReceiver<City> addressReceiver);

    interface AddressReceiver<T> {
        void send(List<T> data);
    }
}
