/*
 * Feeling insight element: the average feeling of each of the last four weeks as a bar (1 poor to
 * 5 excellent; moves without a feeling, sent as 0, are left out). update(state) returns the name
 * of the average feeling over the whole period.
 */
(function () {
    var FEELINGS = ['', 'Poor', 'Average', 'Good', 'Very good', 'Excellent'];
    var COLORS = ['#BBBBBB', '#D92B1E', '#F08A24', '#F2C12E', '#8BC34A', '#2E9E44'];
    var WEEK = 7 * 24 * 3600 * 1000;

    function div(parent, style, text) {
        var d = document.createElement('div');
        d.setAttribute('style', style);
        if (text !== undefined) {
            d.appendChild(document.createTextNode(text));
        }
        parent.appendChild(d);
        return d;
    }

    // "Mon Mar 02 2015 18:30:00 GMT+0200"
    function parseDate(text) {
        var t = Date.parse(text);
        if (isNaN(t)) {
            t = Date.parse(String(text).replace(/GMT([+-]\d\d)(\d\d)$/, '$1:$2').replace(/^\w+ /, ''));
        }
        return t;
    }

    function FeelingGraph(selector, size) {
        this.root = document.querySelector(selector) || document.body;
        this.width = size.width;
        this.height = size.height;
    }

    FeelingGraph.getElementName = function (language) {
        return 'Feeling';
    };

    FeelingGraph.prototype.update = function (state) {
        var now = Date.now();
        var sums = [0, 0, 0, 0];
        var counts = [0, 0, 0, 0];
        var total = 0;
        var count = 0;
        var data = state.data || [];
        for (var i = 0; i < data.length; i++) {
            var feeling = data[i].feeling;
            var t = parseDate(data[i].date);
            if (!feeling || isNaN(t)) {
                continue;
            }
            var week = Math.min(3, Math.max(0, Math.floor((now - t) / WEEK)));
            sums[3 - week] += feeling;
            counts[3 - week] += 1;
            total += feeling;
            count += 1;
        }

        this.root.innerHTML = '';
        var box = div(this.root, 'font-family:sans-serif;padding:8px 16px;');
        var chart = div(box, 'height:' + (this.height - 60) + 'px;display:flex;align-items:flex-end;');
        for (var w = 0; w < 4; w++) {
            var avg = counts[w] ? sums[w] / counts[w] : 0;
            var column = div(chart, 'flex:1;margin:0 6px;text-align:center;');
            div(column, 'font-size:11px;color:#222222;', counts[w] ? FEELINGS[Math.round(avg)] : '-');
            div(column, 'background:' + COLORS[Math.round(avg)] + ';height:' + Math.round((this.height - 90) * avg / 5) + 'px;');
        }
        var labels = div(box, 'display:flex;');
        for (var l = 0; l < 4; l++) {
            div(labels, 'flex:1;text-align:center;font-size:11px;color:#666666;', l === 3 ? 'This week' : (3 - l) + ' wk ago');
        }
        return count ? FEELINGS[Math.round(total / count)] : 'No feelings yet';
    };

    window.FeelingGraph = FeelingGraph;
})();
