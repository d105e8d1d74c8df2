/*
 * Progress insight element: the metrics of the current period next to those of the comparison
 * period, one line each, for the given activity.
 */
(function () {
    function div(parent, style, text) {
        var d = document.createElement('div');
        d.setAttribute('style', style);
        if (text !== undefined) {
            d.appendChild(document.createTextNode(text));
        }
        parent.appendChild(d);
        return d;
    }

    function describe(metric) {
        var parts = [];
        for (var key in metric) {
            if (metric.hasOwnProperty(key)) {
                parts.push(key + ' ' + metric[key]);
            }
        }
        return parts.join(', ');
    }

    function ProgressGraph(selector, size) {
        this.root = document.querySelector(selector) || document.body;
        this.width = size.width;
        this.height = size.height;
    }

    ProgressGraph.getElementName = function (language) {
        return 'Progress';
    };

    ProgressGraph.prototype.update = function (state) {
        var data = state.data || {};
        var current = data.currentMetrics || [];
        var comparison = data.comparisonMetrics || [];

        this.root.innerHTML = '';
        var box = div(this.root, 'font-family:sans-serif;padding:8px 16px;font-size:12px;color:#222222;');
        if (current.length === 0 && comparison.length === 0) {
            div(box, 'color:#666666;padding-top:40px;text-align:center;', 'No progress data');
        }
        for (var i = 0; i < Math.max(current.length, comparison.length); i++) {
            div(box, 'margin:4px 0;', (current[i] ? describe(current[i]) : '-') + '  /  ' + (comparison[i] ? describe(comparison[i]) : '-'));
        }
        return '';
    };

    window.ProgressGraph = ProgressGraph;
})();
