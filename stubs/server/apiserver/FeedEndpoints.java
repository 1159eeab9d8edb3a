// Part of the backend API server stand-in (see ApiServer): the endpoints of the footprint feed, friends and messages.
package apiserver;

public class FeedEndpoints {

    static void register(ApiServer server) {
    }
}
