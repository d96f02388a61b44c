package bean;

/**
 * Envelope of /music/rank/list, whose data is the array of rank lists.
 */
public class RankBean extends BaseBean {
}
