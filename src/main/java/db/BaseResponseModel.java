package db;

/**
 * Base of every purchase server reply; ApiClient parses a reply into its subclass by the
 * callback's type argument.
 */
public class BaseResponseModel {
}
