package psdi.txn;

import java.util.HashMap;

/**
 * Stand-in for IBM Maximo's MXTransaction: the values a transaction carries.
 */
public class MXTransaction extends HashMap<String, Object>
{
}
