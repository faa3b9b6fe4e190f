package requests;

/**
 * One movie query. x and y are its two tags; the query key built from them names the movies that
 * a reply to the query stores.
 */
public class MovieScanRequest {
    public String queryKey;
    public String x;
    public String y;

    public String buildQueryKey() {
        return x + "|" + y;
    }
}
