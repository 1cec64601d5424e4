/*
 * Stand-in for Play Core's review-flow call (Play Core can't be had here): asks the service and
 * hands its reply to the request, which completes the sources.
 */
package k1;

public final class i_2 implements Runnable {
    public final l_2 service;
    public final j1.e_2 request;

    public i_2(l_2 service, i1.c_2 source, i1.c_2 callbackSource, j1.e_2 request) {
        this.service = service;
        this.request = request;
    }

    @Override
    public void run() {
        request.a(service.b(request.manager.b));
    }
}
