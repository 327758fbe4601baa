package billingflow;

import java.util.ArrayList;

/**
 * Product ids of one billing flow.
 */
public class ProductIdList extends ArrayList<String> {
}
