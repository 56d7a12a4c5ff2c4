package com.hp.ifc.wf;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.util.marshal.IAppIterator;

/**
 * Visitor of an entity and its attribute values. For every attribute the
 * visitor gets visitAttributePre, then either the visit of the value (when the
 * value is itself visitable) or visitAttribute, then visitAttributePost.
 */
public interface IAppVisitor
{
	void visitEntityPre(IAppEntity entity);

	void visitEntityPost(IAppEntity entity);

	/**
	 * @return the attributes of the entity to visit: keys are attribute ids
	 *         (or sub-selections), values the attribute values.
	 */
	IAppIterator getAttributeIterator(IAppEntity entity);

	void visitAttributePre(AppAttributeInfo attribute);

	void visitAttribute(AppAttributeInfo attribute, Object value);

	void visitAttributePost(AppAttributeInfo attribute);
}
