/*
 * A Serializable order record with private fields and only getters. It holds ids, times in
 * milliseconds, numeric payment and progress codes, the delivery address, the ordered goods and
 * money amounts. It has no setters or constructor, so values arrive only through field-level
 * population such as deserialization.
 */
package com.beltevan.yikouguo_m.view.order;

import com.beltevan.yikouguo_m.pojo.Address;
import com.beltevan.yikouguo_m.pojo.Goods;

import java.io.Serializable;
import java.util.List;

/**
 * 订单；时间均为毫秒
 */
public class Order implements Serializable {
    private String id;
    private String orderNo;
    private long createTime;
    private long deliveryTime;
    /** 支付方式 0货到付款 1支付宝 2虚拟账户 3..5 加积分 */
    private int payType;
    /** 支付状态 0,1未支付 3已支付 */
    private int payStatus;
    /** 订单状态 0未支付 2待接单 3准备中 4配送中 6,7已完成 8退款中 9退款完成 10已取消 */
    private int status;
    /**
     * A non-null Address, and the Goods in ordersGoods, must also be Serializable, or serializing
     * an Order throws NotSerializableException.
     */
    private Address address;
    /**
     * May be null; HelperUtil.showGoods adds no rows for a null list.
     */
    private List<Goods> ordersGoods;
    private String remarks;
    /** "1" 可配送 */
    private String canTran;
    /**
     * Amounts are floats; widened to a Double, HelperUtil.getTwoDecimal prints 22.5 as "22.50".
     */
    private float residualAmount;
    private float transportMoney;
    private float payAmount;

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public int getPayType() {
        return payType;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public int getStatus() {
        return status;
    }

    public Address getAddress() {
        return address;
    }

    public List<Goods> getOrdersGoods() {
        return ordersGoods;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getCanTran() {
        return canTran;
    }

    public float getResidualAmount() {
        return residualAmount;
    }

    public float getTransportMoney() {
        return transportMoney;
    }

    public float getPayAmount() {
        return payAmount;
    }
}
