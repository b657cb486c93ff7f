package io.ruto.highwaypoint.Model;

/**
 * One entry of the promo response (PromoModelJs.data): the promo text for a shop.
 */
public class PromoInfo {
    public int shop_id;
    public String promo;

    @Override
    public String toString() {
        return "{ shop_id: " + shop_id + ", promo: " + promo + " }";
    }
}
