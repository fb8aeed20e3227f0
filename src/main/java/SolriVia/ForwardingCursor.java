/*
 * Wraps a positioned cursor, passing it to the base class as its row source and forwarding every
 * position, count and boundary query to it unchanged; isWrapped always returns true.
 */
package SolriVia;

class ForwardingCursor extends CursorBase
  implements PositionedCursor
{
  private PositionedCursor delegate;

  public ForwardingCursor(PositionedCursor cursor, int maxfieldSize)
  {
    // The cursor must also be a RowSource, or this cast throws ClassCastException.
    super((RowSource)cursor, maxfieldSize);
    delegate = cursor;
  }

  @Override
  public boolean moveToPosition(int value) throws Exception {
    return delegate.moveToPosition(value);
  }

  @Override
  public int getPosition() throws Exception {
    return delegate.getPosition();
  }

  @Override
  public void setPosition(int value) throws Exception {
    delegate.setPosition(value);
  }

  @Override
  public int getCount() throws Exception {
    return delegate.getCount();
  }

  @Override
  public boolean isAfterLast() throws Exception {
    return delegate.isAfterLast();
  }

  @Override
  public boolean isBeforeFirst() throws Exception {
    return delegate.isBeforeFirst();
  }

  @Override
  public boolean isWrapped()
  {
    return true;
  }
}
