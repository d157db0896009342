/*
 * Registers with JAXB how to build each schema class and how to wrap four of them as top-level
 * elements in one namespace. The no-argument methods return fresh, empty instances. The
 * one-argument overloads pair a given instance with its qualified element name so that a
 * marshaller can write it as a root element.
 */
package com.calrodor.analyzer.schema;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Each name pairs the shared namespace with an element's local name, and it must match the
     * XmlElementDecl on its wrapper method below.
     */
    private final static QName _FieldHelp_QNAME = new QName("http://www.calrodor.com", "fieldHelp");
    private final static QName _PresentationFieldHelp_QNAME = new QName("http://www.calrodor.com", "presentationFieldHelp");
    private final static QName _MetadataHelp_QNAME = new QName("http://www.calrodor.com", "metadataHelp");
    private final static QName _CubeHelp_QNAME = new QName("http://www.calrodor.com", "cubeHelp");

    /**
     * JAXB creates this registry by reflection, so it needs a public no-argument constructor.
     */
    public ObjectFactory() {
    }

    public PresentationFieldHelp createPresentationFieldHelp() {
        return new PresentationFieldHelp();
    }

    public MetadataHelp createMetadataHelp() {
        return new MetadataHelp();
    }

    public HierarchyInfo createHierarchyInfo() {
        return new HierarchyInfo();
    }

    public LevelInfo createLevelInfo() {
        return new LevelInfo();
    }

    public FieldHelp createFieldHelp() {
        return new FieldHelp();
    }

    public AttributeHelp createAttributeHelp() {
        return new AttributeHelp();
    }

    public BusinessGroupInfo createBusinessGroupInfo() {
        return new BusinessGroupInfo();
    }

    public Property createProperty() {
        return new Property();
    }

    public MeasureHelp createMeasureHelp() {
        return new MeasureHelp();
    }

    public CubeHelp createCubeHelp() {
        return new CubeHelp();
    }

    @XmlElementDecl(namespace = "http://www.calrodor.com", name = "fieldHelp")
    public JAXBElement<FieldHelp> createFieldHelp(FieldHelp value) {
        // A null scope declares the element as global rather than local to an enclosing type, and
        // the value is wrapped as given.
        return new JAXBElement<FieldHelp>(_FieldHelp_QNAME, FieldHelp.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.calrodor.com", name = "presentationFieldHelp")
    public JAXBElement<PresentationFieldHelp> createPresentationFieldHelp(PresentationFieldHelp value) {
        return new JAXBElement<PresentationFieldHelp>(_PresentationFieldHelp_QNAME, PresentationFieldHelp.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.calrodor.com", name = "metadataHelp")
    public JAXBElement<MetadataHelp> createMetadataHelp(MetadataHelp value) {
        return new JAXBElement<MetadataHelp>(_MetadataHelp_QNAME, MetadataHelp.class, null, value);
    }

    /**
     * Only these four types get a root-element wrapper, so the other types appear only nested
     * inside them.
     */
    @XmlElementDecl(namespace = "http://www.calrodor.com", name = "cubeHelp")
    public JAXBElement<CubeHelp> createCubeHelp(CubeHelp value) {
        return new JAXBElement<CubeHelp>(_CubeHelp_QNAME, CubeHelp.class, null, value);
    }

}
