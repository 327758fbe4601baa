/*
 * A singly linked list node. append walks recursively to the tail, attaches a new node there and
 * returns the node it was called on, so calls can be chained.
 */
package gid;

public class ChainNode<Node> {

    public final Node value;
    public ChainNode<Node> next;

    public ChainNode(Node value) {
        this.value = value;
    }

    public static <Node> ChainNode<Node> of(Node n) {
        return new ChainNode<>(n);
    }

    public ChainNode<Node> append(Node node) {
        if (next != null) {
            next.append(node);
        } else {
            next = new ChainNode<>(node);
        }
        return this;
    }

    public ChainNode<Node> getNext() {
        return next;
    }
}
