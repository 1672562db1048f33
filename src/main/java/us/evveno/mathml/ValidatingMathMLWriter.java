/*
 * Wraps another MathMLOutput and checks the order of calls before passing each one on, throwing
 * IllegalStateException when a call would produce malformed nesting. A stack of open tag names
 * makes closeTag match the innermost open element. Three flags describe the element being written:
 * whether its start tag is still taking attributes, and whether it already holds child elements or
 * text, which may not be mixed.
 */
package us.evveno.mathml;

import java.util.Stack;

public class ValidatingMathMLWriter implements MathMLOutput {
    
    /**
     * True from startTag until endStartTag or endEmptyTag; while it is set, only attributes and
     * the end of the start tag are accepted.
     */
    private boolean tagOpen = false;
    /**
     * The flags cover only the current element, not each level. Closing a child marks the parent
     * as having children, so text cannot follow it.
     */
    private boolean hasChildren = false;
    private boolean hasText = false;
    private MathMLOutput delegate;
    private Stack<String> openTags;

    public ValidatingMathMLWriter(MathMLOutput delegate) {
        this.delegate = delegate;
        openTags = new Stack<String>();
    }
    
    @Override
    public void openMath() {
        // openMath and closeMath are passed on without checks and do not touch the stack or flags.
        delegate.openMath();
    }

    @Override
    public void closeMath() {
        delegate.closeMath();
    }

    @Override
    public void startTag(String tag) {
        if (tagOpen) {
            throw new IllegalStateException("Attrs not closed");
        }
        if (hasText) {
            throw new IllegalStateException("Has text");
        }
        openTags.push(tag);
        delegate.startTag(tag);
        tagOpen = true;
    }

    @Override
    public void writeAttribute(String key, String value) {
        if (! tagOpen) {
            throw new IllegalStateException("Tag not started");
        }
        delegate.writeAttribute(key, value);
    }

    @Override
    public void endStartTag() {
        if (! tagOpen) {
            throw new IllegalStateException("Tag not started");
        }
        delegate.endStartTag();
        tagOpen = false;
        hasChildren = false;
        hasText = false;
    }

	@Override
	public void endEmptyTag() {
        if (! tagOpen) {
            throw new IllegalStateException("Tag not started");
        }
        delegate.endEmptyTag();
        tagOpen = false;
        hasChildren = true;
        hasText = false;
        // A self-closing element never gets closeTag, so its name is popped here. hasChildren is
        // set because the element is a child of the enclosing one.
        openTags.pop();
	}

    @Override
    public void openTag(String tag) {
        if (tagOpen) {
            throw new IllegalStateException("Attrs not closed");
        }
        if (hasText) {
            throw new IllegalStateException("Has text");
        }
        delegate.openTag(tag);
        openTags.push(tag);
        hasChildren = false;
        hasText = false;
    }

    @Override
    public void closeTag(String tag) {
        if (tagOpen) {
            throw new IllegalStateException("Attrs not closed");
        }
        // Calling closeTag with nothing open makes Stack.peek throw EmptyStackException, not
        // IllegalStateException.
        if (! tag.equals(openTags.peek())) {
            throw new IllegalStateException("Expected closing tag: " + openTags.peek());
        }
        delegate.closeTag(tag);
        openTags.pop();
        hasChildren = true;
        hasText = false;
    }

    @Override
    public void writeElement(String tag, String value) {
        if (tagOpen) {
            throw new IllegalStateException("Attrs not closed");
        }
        if (hasText) {
            throw new IllegalStateException("Has text");
        }
        delegate.writeElement(tag, value);
        hasChildren = true;
    }

    @Override
    public void writeEmptyElement(String key) {
        if (tagOpen) {
            throw new IllegalStateException("Attrs not closed");
        }
        if (hasText) {
            throw new IllegalStateException("Has text");
        }
        delegate.writeEmptyElement(key);
        hasChildren = true;
    }

    @Override
    public void writeText(String value) {
        if (tagOpen) {
            throw new IllegalStateException("Attrs not closed");
        }
        // Text is refused after any child element. The sequence openTag("mrow"), openTag("mi"),
        // writeText("x"), closeTag("mi"), writeText("y") fails at the last call with "Has
        // children".
        if (hasChildren) {
            throw new IllegalStateException("Has children");
        }
        delegate.writeText(value);
        hasText = true;
    }

}
