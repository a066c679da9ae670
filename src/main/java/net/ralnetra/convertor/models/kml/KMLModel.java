/*
 * Simple-XML bindings for a subset of KML, with nested classes mirroring elements from kml down to
 * the coordinates text. Placemarks can sit directly under kml, under Document, or in Folders
 * nested to any depth, so a reader has to walk every level. A Placemark's geometry is a Point,
 * LineString, Polygon or MultiGeometry. Because every binding is required false, absent elements
 * and lists stay null and each level needs a null check.
 */
package net.ralnetra.convertor.models.kml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The parts of a KML document that KMLParser reads and KMLCreator writes (Simple-XML); other
 * elements are skipped when reading.
 */
public class KMLModel {

    @Root(name = "kml", strict = false)
    public static class Kml {
        @Attribute(required = false)
        public String xmlns;
        /**
         * Placemarks may appear both here and inside Document, so a reader needs both lists.
         */
        @Element(name = "Document", required = false)
        public Document document;
        /**
         * An inline list takes repeated Placemark children straight under the element, with no
         * wrapping element.
         */
        @ElementList(entry = "Placemark", inline = true, required = false)
        public List<Placemark> placemarks;
    }

    @Root(name = "Document", strict = false)
    public static class Document {
        @ElementList(entry = "Placemark", inline = true, required = false)
        public List<Placemark> placemarks;
        @ElementList(entry = "Folder", inline = true, required = false)
        public List<Folder> folders;
    }

    @Root(name = "Folder", strict = false)
    public static class Folder {
        @ElementList(entry = "Placemark", inline = true, required = false)
        public List<Placemark> placemarks;
        @ElementList(entry = "Folder", inline = true, required = false)
        public List<Folder> folders;
    }

    @Root(name = "Placemark", strict = false)
    public static class Placemark {
        @Element(required = false)
        public String name;
        @Element(name = "Point", required = false)
        public Point point;
        @Element(name = "LineString", required = false)
        public LineString lineString;
        @Element(name = "Polygon", required = false)
        public Polygon polygon;
        @Element(name = "MultiGeometry", required = false)
        public MultiGeometry multiGeometry;
    }

    @Root(name = "MultiGeometry", strict = false)
    public static class MultiGeometry {
        @ElementList(entry = "Point", inline = true, required = false)
        public List<Point> points;
        @ElementList(entry = "LineString", inline = true, required = false)
        public List<LineString> lineStrings;
        /**
         * Holds every Polygon child of the MultiGeometry, despite the singular name.
         */
        @ElementList(entry = "Polygon", inline = true, required = false)
        public List<Polygon> polygon;
    }

    @Root(name = "Point", strict = false)
    public static class Point {
        /**
         * Coordinates stay the raw element text; nothing here splits them into numbers.
         */
        @Element(required = false)
        public String coordinates;
    }

    @Root(name = "LineString", strict = false)
    public static class LineString {
        @Element(required = false)
        public String coordinates;
    }

    @Root(name = "LinearRing", strict = false)
    public static class LinearRing {
        @Element(required = false)
        public String coordinates;
    }

    @Root(name = "Polygon", strict = false)
    public static class Polygon {
        /**
         * Only the outer ring is bound, so a polygon's inner boundaries are not read.
         */
        @Element(required = false)
        public OuterBoundaryIs outerBoundaryIs;
    }

    @Root(name = "outerBoundaryIs", strict = false)
    public static class OuterBoundaryIs {
        @Element(name = "LinearRing", required = false)
        public LinearRing linearRing;
    }
}
