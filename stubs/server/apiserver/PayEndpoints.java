// Part of the backend API server stand-in (see ApiServer): the endpoints of orders, coupons, addresses and payment (which stays unpaid: the server never marks an order paid by itself).
package apiserver;

public class PayEndpoints {

    static void register(ApiServer server) {
    }
}
